/*
 * Runs one timed HTTP or HTTPS POST against a URL given on the command line and prints its
 * measurements to standard output. The constructor does all the work in sequence: it parses
 * options, moves the query string into the POST body, changes JVM-wide SSL, proxy, cookie and
 * redirect settings, opens a connection, hands it to HttpHelper and polls the helper's done flag
 * until the timeout. On completion or timeout, updateResults writes ten "index*metric*value" lines
 * and resetHttpProps writes back the proxy and handler properties saved before the run.
 * checkURLhavingIP decides whether the DNS metric comes from the helper or is fixed at -5, and
 * debugLog appends diagnostics to a size-capped file under the install directory.
 */
import com.eg.IPV6Helper;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.X509TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

/**
 * One instance performs one run. Its fields are the run's parsed options, saved system properties
 * and measured results, and updateResults reads them after the constructor fills them in.
 */
public class EgHttpPost { 

    //CONSTANTS AND VARIABLE DECLARATIONS

    // debug is set to true if you want to enable debug - you need to rebuild the sub agent

    boolean debug = false;
    /**
     * Sentinel meaning an option was not given. The credential fields start as this value, and the
     * matching header is added only when both halves of a pair differ from it.
     */
    String noSpecifier = new String("none");
    EgDateInfo dateInfo = new EgDateInfo();
    String targetHost = "";
    String portNo = "";
    String errorMsg = "";
    String siteName = new String("NULL");
    String siteAndInfoSeparator = new String("#");
    EgConfigInfo configInfo = new EgConfigInfo("agent");
    /**
     * Built once when the class loads and shared by every debugLog call, including the static
     * ones.
     */
    private static String execDebugLogFile = new String(com.eg.EgInstallInfo.getInstallDir() + "/agent/logs/http_exec.log");
    String infoFieldSeparator = com.eg.EgConfigInfo.infoFieldSeparator;
    URL url;
    /**
     * Seconds. The polling loop multiplies it by 1000 so it can be compared with
     * System.currentTimeMillis differences, so the default 60 gives a 60000 ms limit.
     */
    int timeout = 60;
    /**
     * The constructor sets all of these to -1, and only an available response (availability above
     * 0) replaces them with measured values.
     */
    double totalResponseTime_, tcpConnectTime_, serverResponseTime_, dataXferTime_, uptoFirstResponseTime_;
    int respCode_;
    /**
     * -5 marks an unknown length. Any helper value of zero or below is also turned into -5 before
     * printing.
     */
    int contentLength_;
    int availability_;
    public int tcpConnectionAvailability=0;
    /**
     * Copied from the helper, except when the URL host is a literal IP address; then it is forced
     * to -5.
     */
    int dnsavail;
    /**
     * The ten index fields, 0 through 9, are the metric ids printed as the middle field of the
     * output lines. Each one is used by exactly one println in updateResults.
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
    private int dnsavailIndex = 9;

    /**
     * Copies of the JVM proxy properties taken before this run overwrites them. resetHttpProps
     * writes back only the copies that are non-null.
     */
    String sysHttpsProxyHost, sysHttpsProxyPort, sysProxyHost, sysProxyPort ;
    Boolean sysHttpsProxySet, sysProxySet ;
    String sysPackage_;

    private String contentMode_ = "none";
    private String content_ = "";
    private String proxyUsername_ = noSpecifier;
    private String proxyPassword_ = noSpecifier;
    private String user_ = noSpecifier;
    private String pass_ = noSpecifier;
    private boolean jreBelow18_ = true;
    private String urlString_ = null;
    private String proxyHost_ = null;
    private String proxyPort_ = "80";
    private String cookieFile_ = null;
    private String cookieValue_ = null;
    private String priKeyFile_ = null;
    private String priKeyPass_ = null;
    /**
     * Stays null when the URL has no "?". Otherwise it holds one string, the rebuilt query, which
     * sets Content-Length and is passed to HttpHelper.
     */
    private String[] argsList_ = null;
    private int contentValidity_ = -1;
    /**
     * Output key prefix shared by every metric line. It is built before the query is split off, so
     * it holds the URL exactly as given.
     */
    private String index_;
	private String includeUsrAgtInHeader = "false";
    /**
     * Set from args[1] before the URL is rebuilt. When true, the DNS availability metric is
     * reported as -5 instead of the helper's value.
     */
    private boolean isURLContainsIP = false;

    //MAIN

    public static void main(String args[]) {
        // The constructor performs the whole test. The process then exits with status 0 even if
        // the constructor returned early after a bad option; only the argument check at the top
        // exits with -1.
        new EgHttpPost(args);
        System.exit(0);
    } 
    /**
     * Set only by "-debug true". It is passed to the helper and gates a few console prints,
     * separately from the debug field, which no option changes.
     */
    public boolean deb=false;
    /**
     * Cleared by "-followRedirects false" and passed to the helper. The JVM-wide redirect setting
     * is forced off further down regardless of this flag.
     */
    public boolean followRedirects = true;
    public EgHttpPost(String[] args) {
        // At least two arguments are required and the first must be -url; otherwise the usage text
        // is printed and the process exits with -1.
        if ((args.length < 2) || (!args[0].equalsIgnoreCase("-url"))) {
            System.err.println("Usage: EgHttpPost -url <URL> -proxyHost <proxyHost> -proxyPort <proxyPort> -arguments <arguments> -cookieFile <cookieFile>");
            System.exit(-1);
        }
        try {
            for (int i = 0;i < args.length;i++) {
                if (args[i].startsWith("\"") && args[i].endsWith("\"")) {
                    args[i] = args[i].substring(1);
                    args[i] = args[i].substring(0, args[i].length() - 1);
                }
            }
            urlString_ = new String(args[1]);
			isURLContainsIP = checkURLhavingIP(urlString_);
			if(debug)
			System.out.println("[EgHttpGet] isURLContainsIP ->" + isURLContainsIP);
			urlString_ = "";
            for (int i = 1; i < args.length;i++) {
                if (args[i].startsWith("-"))
                    break;
                urlString_ = urlString_ + args[i] + " ";
            }
            index_ = new String(siteName + siteAndInfoSeparator + infoFieldSeparator + urlString_);
			// Protocol and provider setup happens only for URLs starting with "https", and a
			// https.protocols value already supplied as a JVM option is never overridden.
			if(urlString_.startsWith("https")) {
				String sysprops = System.getProperty("https.protocols");
				if(debug == true) {
					debugLog("DEBUG ", urlString_,"System.getProperty(\"https.protocols\") is : " + sysprops);
				}
				if ((sysprops != null) && (sysprops.length() > 0 )) {
					if(debug == true) {
						debugLog("DEBUG" , urlString_,"Since -Dhttps.protocols system property is already set via JVM options, ignoring setting via code ...");
					}
				} else {
					if(debug == true) {
						debugLog("DEBUG" , urlString_,"\"-Dhttps.protocols\" system property is NOT set via JVM options, Setting via code ...");
					}
					String jreVersion = System.getProperty("java.version");
					// Cuts the version down to major.minor: "1.8.0_201" gives "1.8", and
					// "1.6.0_45" gives "1.6". A short string such as "1.7" is kept whole.
					if (jreVersion.length() > 3 && jreVersion.substring(2).indexOf(".") >= 0 ) {
						jreVersion = jreVersion.substring(0,jreVersion.indexOf(".",2));
					}
					// This is a string comparison, not a numeric one. "1.8" and "11" both sort
					// after "1.6" and get the longer protocol list, while "1.6" itself compares
					// equal and gets the shorter list.
					if (jreVersion.compareTo("1.6") > 0) {
						System.setProperty("https.protocols","SSLv3,TLSv1,TLSv1.1,TLSv1.2,SSLv2Hello");
					} else {
						System.setProperty("https.protocols","SSLv3,TLSv1,SSLv2Hello");
					}
				}
			Security.addProvider(new Provider());}
            StringTokenizer st = new StringTokenizer(urlString_, "/");
            String protocol = st.nextToken();
            if ( protocol.equals ( "http:" ) ) {
                portNo = "80";
            } else {
                portNo = "443";
            }
            String server = st.nextToken();
            if (server.indexOf(":") == -1) {
                targetHost = new String(server);
            } else {
                st = new StringTokenizer( server, ":" );
                targetHost = new String(st.nextToken());
                portNo = new String(st.nextToken());
            }
            // Each option with a value advances i with ++i, so the value is consumed and not read
            // again as an option. Unrecognised arguments are passed over one at a time.
            if (args.length > 2) {
                for (int i = 2;i < args.length;i++) {
                    if (args[i].equalsIgnoreCase("-proxyPort")) {
                        // A missing value for this option, and for the proxy credentials, cookie
                        // file, private key and timeout options, prints usage and returns from the
                        // constructor. main then exits 0 without printing any metric lines.
                        if ((++i) >= args.length) {
                            System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                            return;
                        }
                        proxyPort_ = new String(args[i]);
                    } else if (args[i].equalsIgnoreCase("-proxyHost")) {
                        // A missing value here, and for the other options checked with "<", is
                        // ignored without a message.
                        if ((++i) < args.length) proxyHost_ = new String(args[i]);
                    } else if (args[i].equalsIgnoreCase("-proxyUsername")) {
                        if ((++i) >= args.length) {
                            System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                            return;
                        }
                        proxyUsername_ = args[i];
                        if(debug == true) {
                            System.out.println("PROXY USERNAME " + proxyUsername_);
                        }
                    } else if (args[i].equalsIgnoreCase("-proxyPassword")) {
                        if ((++i) >= args.length) {
                            System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                            return;
                        }
                        proxyPassword_ = args[i];
                        // Proxy password, private key password, -pass and -content values arrive
                        // encrypted and are decrypted with EgCrypt before use.
                        proxyPassword_ = com.eg.EgCrypt.decrypt(proxyPassword_); 
                        if(debug == true) {
                            System.out.println("PROXY PASSWORD ********");
                        }
                    } else if(args[i].equalsIgnoreCase("-cookieFile")) {
                        if((++i) >= args.length) {
                            System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                            return;
                        }
                        cookieFile_ = new String(args[i]);
                    }
                    else if(args[i].equalsIgnoreCase("-privateKeyFile")) {
                        if((++i) >= args.length) {
                            System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                            return;
                        }
                        priKeyFile_ = new String(args[i]);
                    } else if(args[i].equalsIgnoreCase("-privateKeyPass")) {
                        if((++i) >= args.length) {
                            System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                            return;
                        }
                        priKeyPass_ = new String(args[i]);
                        priKeyPass_ = com.eg.EgCrypt.decrypt(priKeyPass_);
                    } else if(args[i].equalsIgnoreCase("-timeout")) {
                        if((++i) >= args.length) {
                            System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
                            return;
                        }
                        // A non-numeric timeout throws NumberFormatException, which is caught
                        // below. Parsing stops there, and the remaining options keep their
                        // defaults.
                        timeout = Integer.parseInt(args[i]);
                    } else if (args[i].equalsIgnoreCase("-contentMode")) {
                        if ((++i) < args.length) contentMode_ = args[i];
                    } else if (args[i].equalsIgnoreCase("-encoding")) {
                        if ((++i) < args.length) encoding = args[i];
                    } else if (args[i].equalsIgnoreCase("-content")) {
                        if ((++i) < args.length) {
                            content_ = com.eg.EgCrypt.decrypt(args[i]);
                            // After decryption, every '!' becomes a space; for example "a!b"
                            // becomes "a b".
                            content_ = content_.replace('!',' ');
                        }
                    } else if (args[i].equalsIgnoreCase("-user")) {
                        if ((++i) < args.length) user_ = args[i];
                    } else if (args[i].equalsIgnoreCase("-pass")) {
                        if ((++i) < args.length) {
                            pass_ = args[i];
                            pass_ = com.eg.EgCrypt.decrypt(pass_);
                        }
                    } else if (args[i].equalsIgnoreCase("-include_userAgent_in_header")) {
	                    if ((++i) < args.length) includeUsrAgtInHeader = args[i];
                    } else if (args[i].equalsIgnoreCase("-jreBelow18")) {
                        if ((++i) < args.length) {
                            // Only the exact lower-case "false" clears the flag, while -debug and
                            // -followRedirects compare their values case-insensitively.
                            if (args[i].equals("false")) {
                                jreBelow18_ = false;
                            }
                        }
                    } else if (args[i].equalsIgnoreCase("-debug")) {
                        if ((++i) < args.length) {
                            if (args[i].equalsIgnoreCase("true"))
                                deb = true;
                        }
                    } else if (args[i].equalsIgnoreCase("-followRedirects")) {
                        if ((++i) < args.length) {
                            if (args[i].equalsIgnoreCase("false"))
                                followRedirects = false;
                        }
                    }
                }
            }
        } catch(Exception e) {
            // Any failure while parsing is logged, and the run continues with the URL and options
            // gathered so far.
            debugLog("DEBUG", urlString_, "Error while processing test input parameters >> " + e.toString());
        }
       if(deb==true) System.out.println("URL " + urlString_);
        // get the params

        int ind = urlString_.lastIndexOf("?");
        argsList_ = null;
        if (ind >= 0) {
            String entry = urlString_.substring(ind+1);
            entry = entry.trim();
            urlString_ = (urlString_.substring(0,ind)).trim() ;
            argsList_ = new String[1];
            int count = 0;
            ArrayList aList = new ArrayList();
            String lastValue = "";
            // StringTokenizer skips empty tokens, so "a=1&&b=2" is rebuilt as "a=1&b=2". A token
            // with no "=" is glued onto the parameter before it: "a=1&b&c=2" tokenizes as "a=1",
            // "b", "c=2", and "b" is appended so the list becomes "a=1&b", "c=2".
            StringTokenizer strTokens = new StringTokenizer(entry,"&");
            while(strTokens.hasMoreTokens()) {
                String strToken = strTokens.nextToken();
                int idx = strToken.indexOf("=");
                if(idx != -1) {
                    // Tokens that come before the first "name=value" pair have built up in
                    // lastValue with a leading "&". For "x&y&a=1", lastValue is "&x&y" and is
                    // stored as the single entry "x&y", ahead of "a=1".
                    if(count == 0 && lastValue.length() > 0) {
                        //parameters before the first one with "=" are kept as given
                        aList.add(count, lastValue.substring(1));
                        count ++;
                    }else if(lastValue.indexOf("&") != -1) {
                        // The previous parameter collected tokens without "=". It is split at its
                        // first "=" and re-stored at count-1, carrying the glued tail in its
                        // value.
                        int idx_A = lastValue.indexOf("=");
                        String paramName = lastValue.substring(0,idx_A);
                        String paramValue = lastValue.substring(idx_A+1);
                        aList.remove(count - 1);
                        aList.add(count - 1, paramName + "=" + paramValue);
                    }
                    String paramName = strToken.substring(0,idx);
                    String paramValue = strToken.substring(idx+1);
                    aList.add(count,paramName + "=" + paramValue);
                    count ++;
                    lastValue = strToken;
                }else{
                    lastValue = lastValue + "&" + strToken;
                }
            }
            // The same two cases are applied once more after the loop, for leftover tokens. A
            // query with no "=" at all, such as "x&y", becomes the single entry "x&y".
            if(count == 0 && lastValue.length() > 0) {
                aList.add(count, lastValue.substring(1));
            }else if(lastValue.indexOf("&") != -1) {
                int idx_A = lastValue.indexOf("=");
                String paramName = lastValue.substring(0,idx_A);
                String paramValue = lastValue.substring(idx_A+1);
                aList.remove(count - 1);
                aList.add(count - 1, paramName + "=" + paramValue);
            }
            String queryString = "";
            for (int i = 0; i < aList.size(); i++) {
                String strValue = (String) aList.get(i);
                queryString = queryString + strValue + "&";
            }
            // Removes the final "&" added by the loop above. A URL ending in "?" yields an empty
            // string, which later gives Content-Length 0.
            if (queryString.length() > 0) {
                queryString = queryString.substring(0,queryString.lastIndexOf("&"));
            }
            argsList_[0] = queryString;
        }
        HttpURLConnection uc = null;
        HttpsURLConnection ucs = null;
        SSLSocketFactory sockFact = null;
        boolean privateKeyURL = false;
        String cookieName = null;
        try {
            if (urlString_.startsWith("https")) {
                // The https proxy and handler properties are saved only for https URLs, matching
                // the condition under which resetHttpProps restores them.
                sysHttpsProxyHost = (String )System.getProperties().get("https.proxyHost");
                sysHttpsProxyPort = (String )System.getProperties().get("https.proxyPort");
                sysHttpsProxySet  = (Boolean)System.getProperties().get("https.proxySet") ;
                sysPackage_       = (String )System.getProperties().get("java.protocol.handler.pkgs");
            }
            sysProxyHost   = (String )System.getProperties().get("proxyHost");
            sysProxyPort   = (String )System.getProperties().get("proxyPort");
            sysProxySet    = (Boolean)System.getProperties().get("proxySet" ) ;
        }catch(Exception e) {
            debugLog("DEBUG", urlString_, "Exception while getting system properties >> " + e.toString());
            if(debug == true) {
                e.printStackTrace();
            }
        }
        // Client-certificate path, used when -privateKeyFile names a file other than "none". The
        // privateKeyURL flag set here makes every later step use ucs instead of uc.
        if(urlString_.startsWith("https:") && priKeyFile_ != null && priKeyFile_.equalsIgnoreCase("none")==false) {
            try {
                privateKeyURL = true; 
                System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
                System.out.println("Setting PrivateKey properties .... ");
                File pKeyFile = new File(priKeyFile_);
                KeyManagerFactory keyManagerFactory= KeyManagerFactory.getInstance("SunX509");
                KeyStore keyStore= KeyStore.getInstance("PKCS12");
                InputStream keyInput=new FileInputStream(pKeyFile);
                // The same password opens the PKCS12 store and unlocks the key inside it.
                keyStore.load(keyInput,priKeyPass_.toCharArray());
                keyInput.close(); 
                keyManagerFactory.init(keyStore,priKeyPass_.toCharArray());
                SSLContext context = SSLContext.getInstance("TLS"); 
                // Passing null trust managers makes the context use the default trust
                // configuration, while the key managers supply the client certificate.
                context.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
                sockFact = context.getSocketFactory();
                // Installed as the default and also set directly on the connection before it is
                // handed to the helper.
                HttpsURLConnection.setDefaultSSLSocketFactory(sockFact);
            }catch(Exception e) { 
                if(debug == true) {
                    e.printStackTrace();
                }
                debugLog("DEBUG", urlString_, "Exception while setting privatekey properties for URL " + urlString_ + ". Exception is " + e.toString() );
            } 
        } else if (urlString_.startsWith("https:")) {
            // HTTPS without a client key installs MyX509TrustManager and MyHostnameVerifier as
            // process-wide defaults for the com.sun.net.ssl connection class.
            System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
            SSLSocketFactory sf = (SSLSocketFactory)SSLSocketFactory.getDefault();
            SSLSocket sock=null;
            try {
                X509TrustManager tm=new MyX509TrustManager();
                KeyManager[] km = null;
                TrustManager[] tma = { tm };
                com.sun.net.ssl.SSLContext sc = com.sun.net.ssl.SSLContext.getInstance("SSL");
                sc.init(km,tma, new SecureRandom());
                SSLSocketFactory sf1 = sc.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sf1);
                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
            }catch(Exception ee) {
                debugLog("DEBUG", urlString_, "Error while setting the socket factory >> " + ee.toString());
                if(debug == true) {
                    ee.printStackTrace();
                } 
            } 
        }
        try{
            // The URL is parsed again from the cleaned string. The default CookieHandler is set to
            // a CookieManager that accepts every cookie, so it affects all URL connections in this
            // JVM.
            url = new URL(urlString_);
            CookieManager manager = new CookieManager(null,CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(manager);
        }catch(MalformedURLException m) {
            // An invalid URL restores properties and returns before any output. No metric lines
            // are printed, because updateResults is not called.
            debugLog("DEBUG", urlString_, "Invalid URL >> " + urlString_);
            resetHttpProps();
            return;
        }
        if(debug==true)  System.out.println("URL " + urlString_);
        // Failure defaults. The helper-status and exception paths print them unchanged, so a
        // failed run reports -1 times, availability 0 and content length -5.
        totalResponseTime_ = -1;
        tcpConnectTime_ = -1;
        serverResponseTime_ = -1;
        dataXferTime_ = -1;
        uptoFirstResponseTime_ = -1;
        respCode_= -1;
        contentLength_ = -5;
        availability_ = 0;
        tcpConnectionAvailability=0;
        contentValidity_ = -1;
        dnsavail = 0;
        // Only the first line of the cookie file is read, and text before the first ";" is sent as
        // the Cookie header; for example "SID=abc; Path=/" sends "SID=abc". A missing file leaves
        // no Cookie header.
        if(cookieFile_ != null && !cookieFile_.equalsIgnoreCase(noSpecifier)) {
            File inputFile = new File(cookieFile_);
            if(inputFile.exists()) {
                try {
                    FileReader in = new FileReader(inputFile);
                    BufferedReader br = new BufferedReader(in);
                    cookieValue_ = br.readLine();
                    if(cookieValue_ != null && cookieValue_.length() > 0) {
                        int index = cookieValue_.indexOf(";");
                        if(index < 0) {
                            cookieName = cookieValue_;
                        } else {
                            cookieName = cookieValue_.substring(0, index);
                        }
                    }
                    br.close();
                    in.close();
                }catch (IOException e) {
                    if(debug == true) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Proxy settings are written as JVM system properties for the URL's scheme, with port 80
        // when -proxyPort was not given. With no proxy, only the proxySet flag is cleared, and
        // resetHttpProps restores the saved values afterwards.
        if(proxyHost_ != null && !proxyHost_.equalsIgnoreCase(noSpecifier)) {
            try {
                if(urlString_.startsWith("https:")) {
                    System.getProperties().put("https.proxySet", "true");
                    System.getProperties().put("https.proxyHost", proxyHost_);
                    System.getProperties().put("https.proxyPort", proxyPort_);
                }else {
                    System.getProperties().put("proxySet", "true");
                    System.getProperties().put("proxyHost", proxyHost_);
                    System.getProperties().put("proxyPort", proxyPort_);
                }
            }catch(Exception e) {
                errorMsg = new String( "HttpTest -url <URL> -proxyHost <proxyHost> -proxyPort <proxyPort> -command <GET/POST> -postArguments <arguments> -cookie <cookieFile>");
                debugLog("DEBUG", urlString_, "Exception while getting proxy settings >> "+ e.toString());
                resetHttpProps();
                // A failure here also returns before any metric lines are printed.
                return;
            } 
        }else {
            try {
                if(urlString_.startsWith("https:")) {
                    System.getProperties().put("https.proxySet", "false");
                }else {
                    System.getProperties().put("proxySet", "false");
                }
            }catch(Exception e) {
                debugLog("DEBUG", urlString_, "Exception while getting System properties >> " + e.toString());
                resetHttpProps();
                return;
            }
        }
        //The following stuff is to make Http work with user / pass and proxy
        try {
            // A user name containing a backslash also installs ReportAuthenticator as the default
            // Authenticator, so the platform can answer authentication challenges with these
            // credentials.
            if (user_.indexOf("\\") >= 0)  {
                URLConnection.setDefaultAllowUserInteraction(true);
                ReportAuthenticator auth = new ReportAuthenticator();
                auth.setCredentials(user_, pass_);
                Authenticator.setDefault(auth);
                url = new URL(urlString_);
                String tempHost = "";
                int tempPort = 0;
                tempHost = url.getHost();
                tempPort = url.getPort();
                if(privateKeyURL) {
                    ucs = (HttpsURLConnection)url.openConnection();
                    // A blank Authorization header is set first. It is replaced with a Basic
                    // header further down when a password is also given.
                    ucs.setRequestProperty("Authorization", "");
                    ucs.setRequestProperty("Cache-control","no-cache") ;
                    ucs.setRequestProperty("Pragma","no-cache");
                    ucs.setDoOutput(true);
                    ucs.setDoInput(true);
                    ucs.setRequestProperty("Content-Type", "text/plain");
					//Block for passing user agent details
					if(includeUsrAgtInHeader.equalsIgnoreCase("true") || includeUsrAgtInHeader.equalsIgnoreCase("yes"))
						ucs.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
                    if ((tempPort != -1) && (tempPort != 0)) {
                        ucs.setRequestProperty("Host", (tempHost + ":" + tempPort ));
                    }else {
                        ucs.setRequestProperty("Host", tempHost);
                    }
                }else {
                    uc = (HttpURLConnection)url.openConnection();
                    uc.setRequestProperty("Authorization", "");
                    uc.setRequestProperty("Cache-control","no-cache") ;
                    uc.setRequestProperty("Pragma","no-cache");
                    uc.setDoOutput(true);
                    uc.setDoInput(true);
					//Block for passing user agent details
					if(includeUsrAgtInHeader.equalsIgnoreCase("true") || includeUsrAgtInHeader.equalsIgnoreCase("yes"))
						uc.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
                    if ((tempPort != -1) && (tempPort != 0)) {
                        uc.setRequestProperty("Host", (tempHost + ":" + tempPort ));
                    }else {
                        uc.setRequestProperty("Host", tempHost);
                    }
                }
            }else {
                String tempHost = "";
                int tempPort = 0;
                tempHost = url.getHost();
                tempPort = url.getPort();
                if(privateKeyURL) {
                    ucs =(HttpsURLConnection) url.openConnection();
					//Block for passing user agent details
					if(includeUsrAgtInHeader.equalsIgnoreCase("true") || includeUsrAgtInHeader.equalsIgnoreCase("yes"))
						ucs.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
                    if ((tempPort != -1) && (tempPort != 0)) {
                        ucs.setRequestProperty("Host", (tempHost + ":" + tempPort ));
                    }else {
                        ucs.setRequestProperty("Host", tempHost);
                    }
                }else {
                    uc = (HttpURLConnection)url.openConnection();
					//Block for passing user agent details
					if(includeUsrAgtInHeader.equalsIgnoreCase("true") || includeUsrAgtInHeader.equalsIgnoreCase("yes"))
						uc.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
                    if ((tempPort != -1) && (tempPort != 0)) {
                        uc.setRequestProperty("Host", (tempHost + ":" + tempPort ));
                    }else {
                        uc.setRequestProperty("Host", tempHost);
                    }
                }
            }
            if(privateKeyURL) {
                ucs.setRequestMethod("POST");
                // setFollowRedirects is static, so it turns off automatic redirects for every
                // HttpURLConnection created afterwards in this JVM, not just this one.
                HttpURLConnection.setFollowRedirects(false); 
                ucs.setDoOutput( true );
                ucs.setDoInput( true );
            }else {
                uc.setRequestMethod("POST");
                HttpURLConnection.setFollowRedirects(false); 
                uc.setDoOutput( true );
                uc.setDoInput( true );
            }
            // cookieName is the first-line value taken from the cookie file above. It stays null
            // when no cookie file was read.
            if(cookieName != null && cookieName.length() > 0) {
                if(privateKeyURL) {
                    ucs.setRequestProperty("Cookie", cookieName);
                }else {
                    uc.setRequestProperty("Cookie", cookieName);
                }
            }
            if(privateKeyURL) {
                ucs.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }else {
                uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            // The length is the body's character count; for example "a=1&b=2" gives "7". This
            // equals the byte count only for single-byte characters.
            if(argsList_ != null) {
                if(privateKeyURL) {
                    ucs.setRequestProperty("Content-Length", (new String(argsList_[0].length() + "") ));
                }else {
                    uc.setRequestProperty("Content-Length", (new String(argsList_[0].length() + "") ));
                }
            }else {
                if(privateKeyURL) {
                    ucs.setRequestProperty("Content-Length","0");
                }else {
                    uc.setRequestProperty("Content-Length","0");
                }
            }
            // Proxy-Authorization is added only when both the proxy user name and password were
            // supplied.
            if (!proxyUsername_.equals(noSpecifier) && !proxyPassword_.equals(noSpecifier)) {
                if(privateKeyURL) {
                    ucs.setRequestProperty("Proxy-Authorization", encode(proxyUsername_, proxyPassword_));
                }else {
                    uc.setRequestProperty("Proxy-Authorization", encode(proxyUsername_, proxyPassword_));
                }
            }
            if (!user_.equals(noSpecifier) && !pass_.equals(noSpecifier)) {
                // This local variable hides the encoding field, so the helper below still receives
                // the field's value, not this header.
                String encoding = encode(user_, pass_);
                if(privateKeyURL) {
                    ucs.setRequestProperty("Authorization", encoding);
                }else {
                    uc.setRequestProperty("Authorization", encoding);
                }
            }
            if(privateKeyURL) {
                ucs.setSSLSocketFactory(sockFact);
            }
            HttpHelper helper;
            // A missing, empty or "none" cookie file passes null to the helper. content_ defaults
            // to "", not "none", so the content-mode constructor is chosen unless -content
            // decrypts to exactly "none".
            if(cookieFile_ == null || (cookieFile_.length() == 0) || cookieFile_.equalsIgnoreCase(noSpecifier)) {
                    if (content_ != null && !content_.equals("none")) {
                        if(privateKeyURL) {
                            helper = new HttpHelper(ucs,null,contentMode_,content_,argsList_,deb,followRedirects,encoding);
                        }else {
                            helper = new HttpHelper(uc,null,contentMode_,content_,argsList_,deb,followRedirects,encoding);
                        }
                    }else {
                        if(privateKeyURL) {
                            helper = new HttpHelper(ucs,null,argsList_,deb,followRedirects,encoding);
                        }else {
                            helper = new HttpHelper(uc,null,argsList_,deb,followRedirects,encoding);
                        }  
                    }
            }else {
                    if (content_ != null && !content_.equals("none")) {
                        if(privateKeyURL) {
                            helper = new HttpHelper(ucs,cookieFile_,contentMode_,content_,argsList_,deb,followRedirects,encoding);
                        }else {
                            helper = new HttpHelper(uc,cookieFile_,contentMode_,content_,argsList_,deb,followRedirects,encoding);
                        }
                    }else {
                        if(privateKeyURL) {
                            helper = new HttpHelper(ucs,cookieFile_,argsList_,deb,followRedirects,encoding);
                        }else {
                            helper = new HttpHelper(uc,cookieFile_,argsList_,deb,followRedirects,encoding);
                        }
                    }
            }
            // Polls the helper every 250 ms until it reports done or the timeout passes. With the
            // default 60 s, the limit is 60000 ms.
            long totalSleepTime = 0;	
            long tt = timeout * 1000;
            long sleepTime = 250;
            int ccount = 0;
            long sstime=System.currentTimeMillis();
            if(debug==true) {
                debugLog("DEBUG", urlString_, "helper.done == " + helper.done);
            }
            while ( true )    {
                suspendForPeriod(sleepTime);
                // The done flag is checked only after each sleep, so even an instant result waits
                // at least one 250 ms period.
                if (helper.done) {
                    if(debug==true) {
                        debugLog("DEBUG", urlString_, "HELPER DONE IS TRUE!!!");
                    }
                    double GetTime = helper.getTime;
                    double StartTime = helper.startTime;
                    respCode_ = helper.responseCode;
                    double FirstRespTime = helper.firstRespTime;
                    contentLength_ = helper.contentLength;
                    double LastRespTime = helper.lastRespTime;
                    contentValidity_ = helper.contentValidity;
					// A literal-IP URL needs no name lookup, so -5 is reported instead of the
					// helper's value.
					if(isURLContainsIP == true){
						dnsavail = -5;
					}else {
						dnsavail = helper.dnsavail;
					}
                    if(debug == true) {
                        debugLog("DEBUG", urlString_, "dnsavail == " + dnsavail);
                    }					
                    tcpConnectionAvailability=helper.tcpConnectionAvailability;
                    if(deb==true) System.out.println("HELPER STATUS IS " + helper.status);
                    // A false helper status restores properties and prints whatever was copied,
                    // while all times stay at -1.
                    if ( !helper.status ) {
                        resetHttpProps();
                        updateResults();
                        return;
                    }
                    if(deb==true) System.out.println(urlString_ + " RESPONSE CODE " + respCode_);
                    // Any 2xx code counts as available, for example 204 gives 100 and 404 gives 0.
                    // Code 0 is also treated as available by the next check.
                    if ( respCode_ >= 200 && respCode_ < 300 ) {
                        availability_ = 100;
                    }else {
                        availability_ = 0;
                    } 
                    if(respCode_ == 0) {
                        availability_ = 100;    
                    }
                    // Content validity is not reported for an unavailable response.
                    if(availability_ == 0) {
                        contentValidity_ = -1;
                    }
                    if(debug == true)
                        System.out.println("AVAILABILITY " + availability_);
                    if(contentLength_ <= 0) {
                        contentLength_ = -5;
                    }
                    // The helper timestamps are turned into intervals divided by 1000. Start 1000,
                    // get 1050, first 1300 and last 1500 give tcp 0.05, server 0.25, transfer 0.2
                    // and total 0.5.
                    if(availability_ > 0 ) {
                        totalResponseTime_ =  ( LastRespTime - StartTime );
                        uptoFirstResponseTime_ = ( FirstRespTime - StartTime );
                        tcpConnectTime_ = ( ( GetTime - StartTime ) / 1000.0 );
                        serverResponseTime_ = ( ( FirstRespTime - GetTime ) /1000.0 );
                        dataXferTime_ = ( ( LastRespTime - FirstRespTime ) / 1000.0 );
                        uptoFirstResponseTime_ = uptoFirstResponseTime_ / 1000.0;
                        totalResponseTime_ = totalResponseTime_ / 1000.0;
                    }
                    // Properties are restored before printing, so other code in this JVM sees its
                    // original proxy settings again.
                    resetHttpProps();
                    updateResults();
                    return;
                }       
                // Every fifth pass resynchronises the elapsed total with the real clock, so sleep
                // overshoot does not add up. Other passes add the nominal sleepTime.
                if((++ccount) >= 5) {
                    ccount = 0;
                    totalSleepTime = System.currentTimeMillis()-sstime;
                } else {
                    totalSleepTime += sleepTime;
                }
                // With timeout 0 the limit is 0 ms, so the loop ends after the first 250 ms sleep.
                if (totalSleepTime >= tt) { 
                    break;
                }
                if (sleepTime <= 0) break;
                long r=tt-totalSleepTime;
                // Shortens the last sleep to the time left; for example, with 120 ms remaining the
                // next sleep is 120 ms instead of 250.
                if (r < sleepTime) sleepTime=r;
            }
            debugLog("ERROR", urlString_, "Time out waiting for response, interrupting helper thread ..." + (privateKeyURL ? ucs : uc).toString());
            // On timeout the helper is interrupted, the current thread yields, and the helper's
            // raw fields are copied. The local timestamps are not turned into times, so times
            // remain -1 and availability remains 0.
            helper.interrupt();
            Thread.currentThread().yield();
            double GetTime = helper.getTime;
            double StartTime = helper.startTime;
            respCode_ = helper.responseCode;
            double FirstRespTime = helper.firstRespTime;
            contentLength_ = helper.contentLength;
            double LastRespTime = helper.lastRespTime;
            contentValidity_ = helper.contentValidity;
            dnsavail = helper.dnsavail;
            tcpConnectionAvailability=helper.tcpConnectionAvailability;
            // Results are printed before the helper is stopped, and properties are restored last.
            updateResults();
            helper.stop();
            helper = null;
            resetHttpProps();
            return;
        }catch(Exception e) {
            // Any exception during connection setup or polling prints the current result values,
            // still the failure defaults unless the helper had already finished.
            debugLog("DEBUG", urlString_, "Exception while reading content from URL  >> " + e.toString()) ;
            resetHttpProps();
            updateResults();
            return;
        } 
    }
    public void updateResults() {
        // Each line is the index_ key, the metric id and the value, separated by "*", written to
        // standard output in id order 0 to 9.
        System.out.println(index_ + "*" + availabilityIndex + "*" + availability_);
        System.out.println(index_ + "*" + totalResponseTimeIndex + "*" + totalResponseTime_);
        System.out.println(index_ + "*" + tcpConnectionAvailabilityIndex + "*" + tcpConnectionAvailability);
        System.out.println(index_ + "*" + tcpConnectTimeIndex + "*" + tcpConnectTime_);
        System.out.println(index_ + "*" + serverResponseTimeIndex + "*" + serverResponseTime_);
        System.out.println(index_ + "*" + contentValidityIndex + "*" + contentValidity_);
        System.out.println(index_ + "*" + responseCodeIndex + "*" + respCode_);
        double len = contentLength_;
        // Positive lengths are printed in KB: 2048 bytes gives 2.0, while the -5 sentinel prints
        // as -5.0.
        if(len > 0) {
            len /= 1024;
        }
        System.out.println(index_ + "*" + contentLengthIndex + "*" + len);
        System.out.println(index_ + "*" + dataXferIndex + "*" + dataXferTime_);
        System.out.println(index_ + "*" + dnsavailIndex + "*" + dnsavail);
    }
    private void resetHttpProps() {
        try {
            // Only properties that held a value before the run are written back. A property this
            // run set that was previously absent keeps the value set here.
            if(urlString_.startsWith("https")) {
                if(sysHttpsProxyHost != null) {
                    System.getProperties().put("https.proxyHost", sysHttpsProxyHost);
                }
                if(sysHttpsProxyPort != null) {
                    System.getProperties().put("https.proxyPort", sysHttpsProxyPort);
                }
                if(sysHttpsProxySet != null) {
                    System.getProperties().put("https.proxySet" , sysHttpsProxySet ) ;
                }
                if(sysPackage_ != null) {
                    System.getProperties().put("java.protocol.handler.pkgs" , sysPackage_) ;
                }
            }
            if(sysProxyHost != null) {
                System.getProperties().put("proxyHost", sysProxyHost);
            }
            if(sysProxyPort != null) {
                System.getProperties().put("proxyPort", sysProxyPort);
            }
            if(sysProxySet != null ) {
                System.getProperties().put("proxySet" , sysProxySet ) ;
            }
        }catch(Exception f) { 
            if(debug == true) {
                f.printStackTrace();
            }
            debugLog("DEBUG", urlString_, "Exception while setting system properties - stage 55 >> " + f.toString());
        }
    }
    private void suspendForPeriod(long sleepPeriod ) {
        long currentTime;
        // Sleeps until a fixed deadline. If Thread.sleep returns early or is interrupted, the
        // remaining time is recomputed and the loop sleeps again; exceptions from sleep are
        // ignored.
        long nextMeasureTime = System.currentTimeMillis() + sleepPeriod;
        while ( sleepPeriod > 0 ) {
            if ( sleepPeriod < 25 ) {
                // Each sleep lasts at least 25 ms, so the total can overrun the deadline by less
                // than 25 ms.
                sleepPeriod = 25;
            }
            try {
                Thread.sleep( sleepPeriod );
            }catch( Exception e ) {
            }
            currentTime = System.currentTimeMillis();
            sleepPeriod = nextMeasureTime - currentTime;
        }
    }
    private String encode(String username, String password) {
        // Builds a Basic credential header value; for example user "a" and password "b" give
        // "Basic YTpi".
        String auth = username + ":" + password;
        BASE64Encoder encoder = new BASE64Encoder();
        String base64Encoded = encoder.encode(auth.getBytes());
		// Removes any line breaks the encoder inserted, since a header value must stay on one
		// line.
		base64Encoded	=	base64Encoded.replaceAll("(\\r|\\n|\\r\\n)+", "");
        return "Basic " + base64Encoded;
    }
    private String replace(String manString, String search, String repVal) {
        // Each pass rebuilds the string around the first match and searches again from the start,
        // so replace("a-b-c", "-", "+") returns "a+b+c".
        String result = "";
        int i = 0;
        do {
            i = manString.indexOf(search);
            if (i != -1) {
                result = manString.substring(0, i);
                result += repVal;
                result += manString.substring(i + search.length());
                manString = result;
            }
        }while(i != -1);
        return manString;
    }
    /**
     * Set by -encoding and passed to every HttpHelper constructor; "none" is the value used when
     * the option is absent.
     */
    String  encoding="none";//default

    //Tokenizes input string based on token as to specified character
    public static ArrayList myTokenizer(String str,String c)
    {
        ArrayList a=new ArrayList();
        try{
            // A null or empty input gives an empty list. Otherwise the result always has one more
            // entry than there are delimiter matches.
            if (str==null || str.length() == 0) return new ArrayList();
            int i = 0;
            String sub=null;
            // The delimiter can be several characters long, and each piece is trimmed. Empty
            // pieces are kept, so "a::b" split on ":" gives "a", "", "b".
            for (int j=str.indexOf(c);j>=0; j=str.indexOf(c,i))
            {
                sub=str.substring(i,j).trim();
                a.add(sub);
                i=j+c.length();
            }
            sub=str.substring(i).trim();
            a.add(sub);
		}catch(Exception e)	{
            e.printStackTrace();
        }
        return a;
    }
	/*
		Checks if Passed URL is having IP 
		Find the 'ipContentPart' first
		If valid one -boolean true
		else boolean false otherwise
	*/
	public boolean checkURLhavingIP(String name) {
		try {
			String ipcontent="";
			boolean validate = false;
			// Getting 'ipContentPart' from URL first - seperated http/https- boundary
			ArrayList value = myTokenizer(name, "://");
			if(debug)
			System.out.println("[checkURLhavingIP] ipaddress value =>"+value);
			// A URL without "://" gives a single piece, and the method returns false.
			if(value != null && value.size() >= 2) {
				String temp = (String)value.get(1);
				if(debug)
				System.out.println("[checkURLhavingIP] temp =>"+temp);
				if(temp != null && temp.length() != 0) {
					temp = temp.trim();
				}else {
					return false;
				}
				
				//	StringTokenizer for removing the path after Ip and port
				
				StringTokenizer st = new StringTokenizer(temp,"/");

				if(st.countTokens() > 0) {
					ipcontent = st.nextToken();
					if(debug)
					System.out.println("[checkURLhavingIP] ipcontent2 =>"+ipcontent);
					if(ipcontent != null && ipcontent.length() != 0) {
						ipcontent = ipcontent.trim();
					}else {
						return false;
					} 
				}

				
				//	StringTokenizer for removing the part after '?' following Ip and port
				
				st = new StringTokenizer(ipcontent,"?");

				if(st.countTokens() > 0) {
					ipcontent = st.nextToken();
					if(debug)
					System.out.println("[checkURLhavingIP] ipcontent3 =>"+ipcontent);
					if(ipcontent != null && ipcontent.length() != 0) {
						ipcontent = ipcontent.trim();
					}else {
						return false;
					} 
				}
				//	Looking for IPV6 string in URL
				if(ipcontent.indexOf("::")>0) {
					// Reached only when "::" appears after the first character of the host part.
					// IPv6 forms without "::" fall through to the port cut below.
					if(debug)
					System.out.println("Given URL having IPV6 address =>"+ipcontent);
					boolean validatedV6 = findV6Address(ipcontent);
					if(debug)
					System.out.println("[checkURLhavingIP] validated V6 address =>"+validatedV6);	
					return validatedV6;
				}
				
				//	StringTokenizer for removing the port after ':'
				
				st = new StringTokenizer(ipcontent,":");

				if(st.countTokens() > 0) {
					ipcontent = st.nextToken();
					if(debug)
					System.out.println("[checkURLhavingIP] ipcontent4 =>"+ipcontent);
					if(ipcontent != null && ipcontent.length() != 0) {
						ipcontent = ipcontent.trim();
					}else {
						return false;
					} 
				}
				validate = IPV6Helper.validateIPV4(ipcontent);
				if(debug)
				System.out.println("[checkURLhavingIP] validate ->"+validate);
				return validate;
			}
		}catch(Exception r) {
			if(debug == true) {
				r.printStackTrace();
			}
			debugLog("DEBUG", urlString_, "Error while checking if URL has IP >> " + r.toString());
		}
		// Reached when the URL has no "://" or a step above threw an exception. In both cases the
		// URL is treated as not holding an IP address.
		return false;
	}
	
	/*
	This method identifies the v6 address from the given host part,
	dropping a trailing port number if there is one
	*/
	public boolean findV6Address(String ipAddress) {
		String ipV6Add ="";
		try {		
			// Text after the last ":" that Integer.parseInt accepts is taken as a port and
			// dropped; for example "fe80::a:8080" is validated as "fe80::a". Non-numeric text such
			// as "fe80::abcd" keeps the whole string.
			int ind = ipAddress.lastIndexOf(":");
			if(ind > 0) {
				String ipv6 = ipAddress.substring(0,ind);
				String port = ipAddress.substring(ind+1);
				boolean ipWithPort = false;
				try {
					Integer.parseInt(port);
					ipWithPort = true;
				}catch(Exception r) {	
					ipWithPort = false;
				}
				if(ipWithPort) {
					ipV6Add = ipv6;
				}else {
					ipV6Add = ipAddress;
				}
			}
		}catch(Exception r) {
			debugLog("DEBUG", urlString_, "Error while checking for v6 Address in URL >> " + r.toString());
			if(debug == true) {
				r.printStackTrace();
			}
		}
		if(debug)
		System.out.println("[findV6Address] ipV6Add ->"+ipV6Add);
		// ipV6Add stays empty when there is no ":" after the first character, or when an exception
		// occurred, and then the method returns false without validating.
		if(ipV6Add != null && ipV6Add.length() != 0) {
			return IPV6Helper.validateIPV6(ipV6Add);
		}else {
			return false;
		}
	}

	/*
	This method writes a message to the debug log file
	*/
	public static synchronized void debugLog(String type, String component, String msg)  {
		// Static and synchronized, so calls from the constructor and from the helper methods write
		// whole lines one at a time. The file is opened and closed on every call.
		PrintWriter logWriter = null;
		EgDateInfo dateInfo = new EgDateInfo();
		String logDateAndTime = dateInfo.egetDate(false);
        File ff = new File(execDebugLogFile) ;
        // Once the file reaches 10000000 bytes, it is renamed to the ".1" name before this message
        // is written. The message then starts a new file.
        if ((ff.exists()) && (ff.length() >= 10000000)) {
            com.eg.EgInstallInfo.fileRename(execDebugLogFile,execDebugLogFile + ".1");        	
        }
        try {
            // The FileWriter is opened in append mode, so earlier runs' messages are kept.
            logWriter = new PrintWriter(new FileWriter(execDebugLogFile, true));	   
        } catch (Exception e) {
            // If the file cannot be opened, only a short notice goes to standard error and the
            // message itself is dropped.
            System.err.println("Cannot open log file ");
            return;
        }
        String log = new String(logDateAndTime + " " + type + " " + component + " " + msg);
        logWriter.println(log);
        logWriter.flush();
        logWriter.close();
    }
}
