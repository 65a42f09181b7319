import com.eg.IniFile;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Properties;
import java.util.Random;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public class EgAgentAutoUpgrade {



    // private attributes
    // this variable is set if a proxy setting is required to connect to the
    // internet
    private boolean isProxySet1 = false;
    private String os = null;
    private String agentID = null;
    private String agentVersion = null;
    private String filePath = null;
    private String urlString = null;
    private String hostName = null;
    private String installDir = null;

    // variable to store the name of the package
    private String packageName = null;

    String proxyUserName = null;
    String proxyPassword = null;
    private String proxyHost = null;
    private String proxyPort = null;

    // if this variable is set then the agent uses SSL while connecting to the
    // internet
    private String sslFlag = null;

    // if set = true, HTTPS connections are made after checking the authenticity
    // of the server certificates else by accepting all servers
    private boolean highSecurity = false;

    // flag to check if agent startup information has been uploaded
    private boolean agentInfoUploaded = false;

    // this variable is set if authentication is required
    private boolean isAuthenticationRequired = false;

    // file separator
    private String fileSeparator = System.getProperty("file.separator");

    // log file where the logs of the AutoUpgrade process are written
    public static String egAgentAutoUpgradeOut = null;
    
    /**
     * String to store the filepath of the error log
     */
    private static String s_errorlog = "";

    // constructor
    public EgAgentAutoUpgrade() {

        // load attributes from the counter ini file
        Properties properties = EgCheckAgent.loadEgCounterIniFile();

        agentID = properties.getProperty("AgentID");
        agentVersion = properties.getProperty("AgentVersion");
        urlString = properties.getProperty("URLString");
        installDir = properties.getProperty("EgInstallDir");
        os = properties.getProperty("AgentOS");
        // Only "true" in any case yields true; a missing or other value yields false.
        agentInfoUploaded = (new Boolean(properties.getProperty("AgentInfoUploaded"))).booleanValue();

        String _isAuthenticationRequired = properties.getProperty("IsAuthenticationRequired");
        if (_isAuthenticationRequired != null) {
            if (_isAuthenticationRequired.equalsIgnoreCase("true")) {
                isAuthenticationRequired = true;
            }
        }

        // reads the flag from disk for determining whether or not to use high
        // security
        String _highSecurity = properties.getProperty("HighSecurity");
        if (_highSecurity != null) {
            if (_highSecurity.equalsIgnoreCase("true")) {
                highSecurity = true;
            }
        }

        // Must be read before enableSSL, which checks it.
        sslFlag = properties.getProperty("Ssl");

        // enables SSL based on the sslFlag
        enableSSL();

        String is_proxy_set = properties.getProperty("IsProxySet");

        // if is proxy set == true the some proxy settings are required to
        // connect to the internet
        if (is_proxy_set != null && is_proxy_set.equalsIgnoreCase("true")) {
            isProxySet1 = true;
            proxyHost = properties.getProperty("ProxyHost");
            proxyPort = properties.getProperty("ProxyPort");

            if (isAuthenticationRequired) {
                proxyUserName = properties.getProperty("ProxyUsername");
                proxyPassword = properties.getProperty("ProxyPassword");
            }
        }


        // EgInstallDir must be present in the counter ini file; a null value throws
        // NullPointerException here. The trailing separator lets later paths append "agent"
        // directly.
        if (!installDir.endsWith(System.getProperty("file.separator"))) {
            installDir = installDir + System.getProperty("file.separator");
        }

        // log file for auto upgrade process
        egAgentAutoUpgradeOut = installDir + fileSeparator + "agent" + fileSeparator + "logs" + fileSeparator + "autoupgrade.log";
        // error_log file path
        s_errorlog = installDir + fileSeparator + "agent" + fileSeparator + "logs" + fileSeparator + "error_log";

        // attempt to upload agent info if it hasnt been done yet
        if (!agentInfoUploaded) {
            // Runs after both log paths are set because uploadAgentInfo writes to the upgrade log.
            agentInfoUploaded = uploadAgentInfo();
        }
    }

    /**
     * This method downloads the package from the server
     */

    public void downloadPackage() {

        // declaring local variables
        URL url = null;

        // Downloading is refused until the Manager has acknowledged the agent startup info, either
        // earlier or in the constructor.
        if (!agentInfoUploaded) {

            writeToAgentAutoUpgradeLog("Agent startup info has not been uploaded to Manager");
            logToErrorFile("ERROR", "AgentAutoUpgrade", "Agent startup info has not been uploaded to Manager");
            writeToAgentAutoUpgradeLog("Upgrade process can not continue...");
            logToErrorFile("ERROR", "AgentAutoUpgrade", "Upgrade process can not continue...");
            return;
        }

        PrintWriter out = null;

        // open a connection to the url where the upgrade package is kept

        try {
           // DA agents add type=da to the query so the servlet can choose the DA package.
           if(EgCheckAgent.isDa)
             url = new URL(urlString + "com.eg.UpgradeServlet?" + "type=da");
           else
             url = new URL(urlString + "com.eg.UpgradeServlet");

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        HttpURLConnection con;
        try {

            int proxyPort1 = 0;
            if (isProxySet1) {
                // a malformed proxy port is ignored and 0 is used instead
                try {
                    if (proxyPort != null)
                        proxyPort1 = Integer.parseInt(proxyPort.trim());
                }
                catch (Exception e) {

                }
                // The proxy is of type HTTP for both http and https URLs. An unparsable or missing
                // port gives port 0.
                InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort1);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                con = (HttpURLConnection) url.openConnection(proxy);
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "text/html;charset=UTF-8");

            // writing information to the url whose connection is open
            if (isProxySet1 && isAuthenticationRequired) {

                // Authenticator.setDefault is process-wide, so these proxy credentials are offered
                // for every connection the JVM makes after this call, not only this one.
                Authenticator.setDefault(new Authenticator() {

                    protected PasswordAuthentication getPasswordAuthentication() {

                        return new PasswordAuthentication(proxyUserName, proxyPassword.toCharArray());
                    }
                });

            }

            out = new PrintWriter(con.getOutputStream());
            // Request body for a download, one value per line: "1", agent ID, OS, and for DA
            // agents the last upgraded package and the agent version. A missing value is sent as
            // the text "null".
            out.println("1");
            out.println(agentID);
            out.println(os);
           
            if (EgCheckAgent.isDa) {  // sends the last upgraded package name and the agent version for DA upgrades.
                // The counter file is read again here so the version sent is the one on disk now,
                // not the value cached in the constructor.
                Properties properties = EgCheckAgent.loadEgCounterIniFile();
                String lastUpgradedPackage = properties.getProperty("LastUpgradedPackage");
                String agentVersion = properties.getProperty("AgentVersion");
                out.println("" + lastUpgradedPackage);
                out.println("" + agentVersion);
            	
            }
            // Closing the writer completes the request body; it must happen before
            // getResponseCode, which sends the request and reads the reply.
            out.close();

            // extract the upgrade package
            con.connect();
            // A non-OK response, a failed download and a failed install all reschedule through the
            // counter file, but an exception thrown in this block is only printed and leaves the
            // counter file untouched.
            if ((con.getResponseCode()) == HttpURLConnection.HTTP_OK) { // if the response is ok
                int status = getFile(con); // blocks till the download is complete
                if (status == 0) { // 0 signifies download successful else fail
                    if (!installAndUpdateAgentConfigXml()) {
                        updateEgCounterForFailedUpgrade();
                    }
                } else {
                    updateEgCounterForFailedUpgrade();
                }
            } else {
                updateEgCounterForFailedUpgrade();
            }
            con.disconnect();
        } catch (IOException e) { 
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method tries to install the downloaded package.
     * 
     * <p>For DA agents the installed package name is stored in the counter ini file;
     * otherwise it is reported to the UpgradeServlet after a successful installation.</p>
     * @return false if the installation failed, true otherwise
     */
    private boolean installAndUpdateAgentConfigXml() {
        // Must run only after getFile returned 0, since filePath and packageName come from that
        // download.
        AgentPackageInstaller api = new AgentPackageInstaller(filePath, os, installDir);
        boolean retVal = api.installThePackage();
        if (retVal == false) {
            writeToAgentAutoUpgradeLog("EgAgentAutoUpgrade : Installation failed");
            logToErrorFile("ERROR", "EgAgentAutoUpgrade", "Installation Failed");
            return false;
        } else {
            // DA agents record the package locally and return without reporting it to the
            // UpgradeServlet.
            if(EgCheckAgent.isDa) { // update the last installed package name in the counter ini file so that it can be used in the future for DA upgrade.
                Properties properties =EgCheckAgent.loadEgCounterIniFile();
              properties.setProperty("LastUpgradedPackage",packageName);
                EgCheckAgent.storeEgCounterIniFile(properties);
            	return true;
            }
            writeToAgentAutoUpgradeLog("EgAgentAutoUpgrade : Installation successful");
            URL url = null;
            String urlHandle = urlString + "com.eg.UpgradeServlet";
            try {
                url = new URL(urlHandle);
            } catch (MalformedURLException e3) {
                writeToAgentAutoUpgradeLog("Malformed URL " + urlHandle);
                return false;
            }
            HttpURLConnection con = null;
            try {

                int proxyPort1 = 0;
                if (isProxySet1) {
                    // a malformed proxy port is ignored and 0 is used instead
                    try {
                        if (proxyPort != null)
                            proxyPort1 = Integer.parseInt(proxyPort.trim());
                    }
                    catch (Exception e) {

                    }
                    InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort1);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                    con = (HttpURLConnection) url.openConnection(proxy);
                } else
                    con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestProperty("Content-Type", "text/html");
                PrintWriter out = new PrintWriter(con.getOutputStream());
                // Request body reporting the installed package: "2", agent ID, package name.
                out.println("2");
                out.println(agentID);
                out.println(packageName);
                out.close();

                con.connect();
                if ((con.getResponseCode()) == HttpURLConnection.HTTP_OK) { // upgrade info sent successfully.
                    writeToAgentAutoUpgradeLog("Package Name has been updated");
                    } else {
                    	writeToAgentAutoUpgradeLog("Package name has not been updated");
                    }
                con.disconnect();
        } catch (Exception e1) {
            writeToAgentAutoUpgradeLog("Exception while updating package name" + e1.toString());
            logToErrorFile("ERROR", "EgAgentAutoUpgrade", "Exception while updating package name" + e1.toString());
            if (con != null)
                con.disconnect();
        }
          // The install itself succeeded, so a failure to report the package name still returns
          // true and does not trigger the failed-upgrade update.
          return true;
       }
    }

    private String encode(String u, String p) {
        String s = u + ":" + p;
        BASE64Encoder encoder = new BASE64Encoder();
        String encoding = encoder.encode(s.getBytes());
        return "Basic " + encoding;
    }

    /**
     *This method suspends the current thread for the interval specified as an argument.
     * 
     * @param millis
     */

    private void suspendForPeriod(long millis) {
        try {
            (Thread.currentThread()).sleep(millis);
        } catch (InterruptedException e) {
            // Ignore
        }
    }

    /**
     * This method fetches the download package
     * @param con
     * @return 0 if the package was downloaded, 1 otherwise
     */

    private int getFile(HttpURLConnection con) {

        InputStream ist = null;
        FileOutputStream fis = null;
        DataInputStream dis = null;
        String buffer = null;
        int status = 0;
        int status1 = 0;

        try {

            ist = con.getInputStream();
            if (ist != null) {

                byte[] rc = new byte[4];
                dis = new DataInputStream(ist);
                dis.read(rc);
                // The first four bytes of the reply are either a status code (RC01 to RC05) or the
                // first four characters of the package name, so the decision must be made before
                // anything else is read.
                if ((new String(rc)).equals("RC01")) {
                    writeToAgentAutoUpgradeLog("Auto upgrade is disabled");
                    dis.close();
                    return 1;
                } else if ((new String(rc)).equals("RC05")) {
                    writeToAgentAutoUpgradeLog("No package to upgrade");
                    dis.close();
                    return 1;
                } else if ((new String(rc)).equals("RC02") || (new String(rc)).equals("RC03") || (new String(rc)).equals("RC04")) {
                    writeToAgentAutoUpgradeLog("Attempt to download upgrade package has resulted in an error code of " + (new String(rc)));
                    dis.close();
                    return 1;
                } else {

                    // the package name is terminated by a '$'
                    StringBuffer name = new StringBuffer();
                    name.append(new String(rc));

                    byte[] filestring1 = new byte[1];
                    int counter = 0;
                    // The name ends at the first '$'. At most 101 more bytes are appended after
                    // the first four, so the longest accepted name has 105 characters and a 102nd
                    // byte without '$' fails the download.
                    while (true) {
                        // At end of stream this read leaves the buffer unchanged and returns -1,
                        // so the same byte repeats and the loop still ends through the counter
                        // limit.
                        dis.read(filestring1);
                        if ((new String(filestring1)).equals("$"))
                            break;
                        else if (counter > 100) {
                            status1 = 1;
                            break;
                        }

                        else
                            name.append(new String(filestring1));
                        counter++;

                    }
                    if (status1 == 1) {
                        writeToAgentAutoUpgradeLog("Data Stream would be corrupted. Attempt to download upgrade package failed");
                        logToErrorFile("ERROR", "AgentAutoUpgrade", "Data Stream would be corrupted. Attempt to download upgrade package failed");
                        dis.close();
                        return 1;
                    }

                    packageName = name.toString();
                    writeToAgentAutoUpgradeLog("Going to download " + packageName);
                    File agentDir = new File(EgInstallInfo.getInstallDir() + System.getProperty("file.separator") + "agent");
                    File f1 = new File(EgInstallInfo.getInstallDir() + System.getProperty("file.separator") + "agent" + System.getProperty("file.separator")
                            + packageName);
                    String agentDirPath = agentDir.getCanonicalPath();
                    // The trailing separator keeps a sibling directory from passing the prefix
                    // test; without it "/opt/inst/agent2/x" would start with "/opt/inst/agent".
                    if (!agentDirPath.endsWith(File.separator)) {
                        agentDirPath = agentDirPath + File.separator;
                    }
                    // The canonical paths resolve any ".." or links in the name sent by the
                    // server, so a name such as "../x.zip" resolves outside the agent directory
                    // and is rejected before any file is created.
                    if (!f1.getCanonicalPath().startsWith(agentDirPath)) {
                        writeToAgentAutoUpgradeLog("Invalid package name " + packageName + ". Attempt to download upgrade package failed");
                        logToErrorFile("ERROR", "AgentAutoUpgrade", "Invalid package name " + packageName + ". Attempt to download upgrade package failed");
                        dis.close();
                        return 1;
                    }
                    // filePath and packageName are kept in fields because
                    // installAndUpdateAgentConfigXml reads them after this method returns 0.
                    filePath = f1.getAbsolutePath();
                    fis = new FileOutputStream(f1);
                    int c;
                    int size = 0;
                    // Every byte after the '$' up to end of stream is package content; it is
                    // copied one byte at a time with no length check.
                    while ((c = dis.read()) != -1) {
                        fis.write(c);
                    }

                    fis.close();
                    dis.close();

                    writeToAgentAutoUpgradeLog("File has been downloaded and is available for install");
                    return 0;

                }

            }
        } catch (Exception e) {
            System.out.println(e);
            try {
                if (fis != null)
                    fis.close();
                if (dis != null)
                    dis.close();
            } catch (Exception e1) {

            }
            e.printStackTrace();
            return 1;
        }

        // Reached only when the connection returned a null input stream.
        return 1;

    }

    /**
     * Updates the counter ini file after an upgrade has failed.
     * 
     */
    private void updateEgCounterForFailedUpgrade() {

        Properties props = EgCheckAgent.loadEgCounterIniFile();
        int egCounter = 0;
        int randomCounter = 0;
        int upgradeInterval = 288;
        // read the UpgradeCounter
        try {
            // A missing key also ends here, because parseInt(null) throws NumberFormatException,
            // so both a missing and a non-numeric counter become 0.
            egCounter = Integer.parseInt(props.getProperty("UpgradeCounter"));
            egCounter--;
        }

        catch (NumberFormatException e) {
            egCounter = 0;
        }

        // read the StartUpgradeProcessAt
        try {
            Integer.parseInt(props.getProperty("StartUpgradeProcessAt"));
        }

        catch (NumberFormatException e) {
        }

        // load the upgradeinterval
        IniFile autoupgradetestintervalIni = new IniFile(installDir + "agent" + System.getProperty("file.separator") + "config"
                + System.getProperty("file.separator") + "eg_tests.ini");

        IniFile autoupgradeIni = new IniFile(installDir + "agent" + System.getProperty("file.separator") + "config" + System.getProperty("file.separator")
                + "eg_autoupgrade.ini");

        // A value in eg_autoupgrade.ini takes precedence; eg_tests.ini is read only when it is
        // missing or empty, and 288 is used when neither parses.
        String upgrade_Interval = autoupgradeIni.getValue("AGENT_SETTINGS", "AutoUpgradeInterval");

        if (upgrade_Interval == null || upgrade_Interval.equals("")) {
            upgrade_Interval = autoupgradetestintervalIni.getValue("AGENT_SETTINGS", "AutoUpgradeInterval");
        }

        try {
            upgradeInterval = Integer.parseInt(upgrade_Interval);
        } catch (NumberFormatException e) {
            upgradeInterval = 288;
        }

        Random rand = new Random();
        // nextInt throws IllegalArgumentException when the interval is 0 or negative. With the
        // default of 288 the next start falls in the range 0 to 287, which spreads retries of
        // agents that failed together.
        randomCounter = rand.nextInt(upgradeInterval);
        if (randomCounter > upgradeInterval)
            randomCounter = randomCounter - upgradeInterval;

        props.setProperty("UpgradeCounter", new Integer(egCounter).toString());
        props.setProperty("StartUpgradeProcessAt", new Integer(randomCounter).toString());
        EgCheckAgent.storeEgCounterIniFile(props);
    }

    /**
     * This method sends the agent's information to the server.
     * @return whether the agent startup info counts as uploaded
     */

    private boolean uploadAgentInfo() {

        Properties properties = EgCheckAgent.loadEgCounterIniFile();
        String egIsProxySet = properties.getProperty("isProxySet");
        URL url = null;
        String urlHandle = urlString + "com.eg.AgentInfoServlet";

        try {
            url = new URL(urlHandle);
        } catch (MalformedURLException e3) {
            writeToAgentAutoUpgradeLog("Malformed URL " + urlHandle);
            return false;
        }

        HttpURLConnection con = null;

        try {

            int proxyPort1 = 0;
            if (isProxySet1) {
                // a malformed proxy port is ignored and 0 is used instead
                try {
                    if (proxyPort != null)
                        proxyPort1 = Integer.parseInt(proxyPort.trim());
                }
                catch (Exception e) {

                }
                InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort1);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                con = (HttpURLConnection) url.openConnection(proxy);
            } else
                con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "text/html");
            PrintWriter out = new PrintWriter(con.getOutputStream());
            // Request body for startup info: "AgentStartup", agent ID, host name, OS, agent
            // version, one per line.
            out.println("AgentStartup");
            out.println(agentID);
            out.println(hostName);
            out.println(os);
            out.println(agentVersion);
            out.close();

            con.connect();
            ConnectionThread connectionThread = new ConnectionThread(con, false);
            boolean eTimeout = checkForTimeout(connectionThread);

            // Only a completed request changes the flag: 404 means not uploaded and any other code
            // counts as uploaded. On timeout the flag keeps its value, which is false when called
            // from the constructor.
            if (eTimeout == true) {
                int errorCode = 0;
                if (connectionThread != null)
                    errorCode = connectionThread.code;
                if (errorCode == 404) {
                    agentInfoUploaded = false;
                } else {
                    agentInfoUploaded = true;
                }
            }

        } catch (ConnectException ce) {
            writeToAgentAutoUpgradeLog("ConnectException while writing agent startup info to AgentInfoServlet" + ce.toString());
            agentInfoUploaded = false;
        } catch (Exception e) {
            writeToAgentAutoUpgradeLog("Exception while writing agent startup info to AgentInfoServlet" + e.toString());
            e.printStackTrace();
            agentInfoUploaded = false;
        } finally {
            if (con != null)
                con.disconnect();
            con = null;
        }
        return agentInfoUploaded;
    }

    /**
     * Returns true only if the connection thread finishes before the configured response-code
     * timeout.
     */
    private boolean checkForTimeout(ConnectionThread connectionThread) {

        EgConfigInfo egConfigInfo = new EgConfigInfo("agent");
        long timeOut = egConfigInfo.getResponseCodeTimeout;
        long elapsedTime = 0;
        long waitTime = 250; // try every 1/4 sec.
        do {

            long begin = System.currentTimeMillis();

            // wait for a bit
            suspendForPeriod(waitTime);
            if (connectionThread.done == true) {
                return true;
            }

            long delta = System.currentTimeMillis() - begin;
            elapsedTime += delta;

            // A negative delta means the clock went backwards and is treated as a timeout. The
            // wait thread is interrupted and then stopped so it cannot outlive this call.
            if (elapsedTime >= timeOut || delta < 0) {
                connectionThread.interrupt();
                Thread.yield();
                connectionThread.stop();
                return false;
            }

            // The last wait is shortened to land on the timeout; with a timeout of 600 ms, two
            // waits of 250 ms are followed by one of 100 ms.
            if ((timeOut - elapsedTime) < waitTime) {
                waitTime = timeOut - elapsedTime;
            }
        }
        while (waitTime > 0);

        connectionThread.interrupt();
        Thread.yield();
        connectionThread.stop();
        return false;

    }

    // This method is called whenever a log message is to be written.
    // If the size of EgAgentAutoUpgradeOut exceeds 1Mb, then it is rolled over.
    public synchronized void writeToAgentAutoUpgradeLog(String data) {
        EgDateInfo egdate = new EgDateInfo();
        String date = egdate.egetDate(false);

        PrintWriter wr = null;
        File automanaFile = new File(egAgentAutoUpgradeOut);
        // At 1,000,000 bytes the log is renamed to the same name with ".1" appended and a new file
        // is started.
        if (automanaFile.exists() && (automanaFile.length() >= (1000000l)))
            EgInstallInfo.fileRename(egAgentAutoUpgradeOut, egAgentAutoUpgradeOut + ".1");
        try {
            wr = new PrintWriter(new FileWriter(egAgentAutoUpgradeOut, true));
        } catch (Exception ex) {
            System.err.println("writeToAgentAutoUpgradeLog: Cannot open log file ");
            return;
        }
        wr.println(date + " : " + data);
        wr.close();
    }
    /**
     * This method prints the error logs of this class to a predefined log file.
     * 
     * @param error
     * @param matchName
     * @param errorText
     */
    public void logToErrorFile(String error, String matchName, String errorText) {

        EgDateInfo egDateInfo = new EgDateInfo();
        PrintWriter out = null;
        String date = egDateInfo.egetDate(false);
        // Each entry reads as date, level, source name, a colon and the text, for example "ERROR
        // AgentAutoUpgrade: Installation Failed" after the date.
        String strErrorplusErrorText = error + " " + matchName + ": " + errorText;

        try {
            out = new PrintWriter(new FileWriter(s_errorlog, true));
        } catch (Exception ex) {
            System.err.println("Cannot open log file ");
            return;
        }

        out.println(new String(date + " " + strErrorplusErrorText));
        out.close();

    }

    // This method is meant to set the proxy for the java runtime
    public boolean setProxy(String proxyHost, String proxyPort) {

        boolean retVal = true;
        String _proxySet = null;
        String _proxyHost = null;
        String _proxyPort = null;

        // Any flag value other than null or "false" selects the https.* proxy properties;
        // otherwise the plain proxySet, proxyHost and proxyPort properties are set.
        if (sslFlag != null && !sslFlag.equals("false")) {
            try {

                // record the present proxy settings.
                _proxyHost = (String) (System.getProperties().get("https.proxyHost"));
                _proxyPort = (String) (System.getProperties().get("https.proxyPort"));
                _proxySet = (String) (System.getProperties().get("https.proxySet"));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // set the new proxy settings
            try {
                System.getProperties().put("https.proxySet", "true");
                System.getProperties().put("https.proxyHost", proxyHost);
                System.getProperties().put("https.proxyPort", proxyPort);

            } catch (Exception e) {
                retVal = false;
                e.printStackTrace();

                // set the proxy setting back to what it was before
                System.getProperties().put("https.proxySet", _proxySet);
                System.getProperties().put("https.proxyHost", _proxyHost);
                System.getProperties().put("https.proxyPort", _proxyPort);

            }

        } else {

            try {

                // record the present proxy settings.
                _proxySet = (String) (System.getProperties().get("proxySet"));
                _proxyHost = (String) (System.getProperties().get("proxyHost"));
                _proxyPort = (String) (System.getProperties().get("proxyPort"));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // set the new proxy settings
            try {
                System.getProperties().put("proxySet", "true");
                System.getProperties().put("proxyHost", proxyHost);
                System.getProperties().put("proxyPort", proxyPort);

            } catch (Exception e) {
                retVal = false;
                e.printStackTrace();

                // set the proxy setting back to what it was before
                System.getProperties().put("proxySet", _proxySet);
                System.getProperties().put("proxyHost", _proxyHost);
                System.getProperties().put("proxyPort", _proxyPort);

            }

        }
        return retVal;

    }

    // this method enables SSL . for this following steps are taken.
    // step 1 . add the sun provider to enable the ssl channels of sun (Java
    // Secure Socket Extension, JSSE).
    // step 2 . set the system property "java.protocol.handler.pkgs" to
    // "com.sun.net.ssl.internal.www.protocol".
    // The packages specified are stored in a list. If an unknown protocol is
    // used, Java searches each member of this list in front of the protocol's
    // name(https for example). After preceding the protocol name with a package
    // name, it tries to load the resulting package.name. For SSL, the sun
    // package of ssl takes care of loading the right classes.
    // step 3 . call the getDefault() method to initialize the default factory
    // this method should suffice to enable ssl. but when the server
    // certificates are not authenticated, the following steps (marked with a
    // star) install a trust manager and hostname verifier that bypass this.
    private void enableSSL() {

        // SSL is enabled only for the exact lower-case value "true".
        if ((sslFlag != null) && sslFlag.equals("true")) {
            Provider p = new Provider();
            Security.addProvider(p);

            // Setting the handler package makes https URLs use the com.sun.net.ssl protocol
            // handler, so the defaults set below apply to connections opened by this class.
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

            SSLSocketFactory factory = (SSLSocketFactory) (SSLSocketFactory.getDefault());

            if (!highSecurity)
            // accept all server certificates unless high security is requested
            {
                // *4. Create the trust manager (MyX509TrustManager)
                try {
                    MyX509TrustManager mx509TrustManager = new MyX509TrustManager();

                    KeyManager[] kmlist = null;

                    // *5. Create a TrustManager Array and add the MyX509TrustManager
                    // to it
                    TrustManager[] tmlist = { mx509TrustManager };

                    // *6. Create a new Custom Secure Socket Layer Context
                    SSLContext c1 = SSLContext.getInstance("SSL");

                    // *7.Initialize the Secure Socket with the KeyManager
                    // array and the TrustManager array created above
                    c1.init(kmlist, tmlist, new SecureRandom());

                    SSLSocketFactory cusf = c1.getSocketFactory();
                    HttpsURLConnection.setDefaultSSLSocketFactory(cusf);

                    HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
