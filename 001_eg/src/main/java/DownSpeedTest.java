/*
 * Measures how fast one or more URLs download by running a separate Java process, EgHttpGet2, for
 * each URL and reading the name*index*value lines it prints. The constructor parses the command
 * line into parallel per-URL arrays: descriptions, URLs, content modes, content, users and
 * passwords, plus arguments passed through to every child. executeTest builds the child command
 * for the host OS and JVM version. It then runs the fetches one after another, or hands them to
 * EgHttpThread workers capped at maxThreads when there are several URLs. The synchronized
 * processHttpResults records each printed value and a derived speed in slot 9, and
 * updateAllResultSets runs once all fetches have ended.
 */
import com.eg.EgURL;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class DownSpeedTest extends HttpTest {

    private EgUtilities egutil = null;
    /**
     * urlList, desc, contentList, contentMode, userList and passList are indexed together, so
     * entry k of each belongs to the kth URL given in -url.
     */
    private String[] urlList;
    private String[] userList;
    private String[] passList;
    private String[] contentList;
    /**
     * Collects the option pairs that are not parsed here; they are appended unchanged to every
     * child command.
     */
    private ArrayList argumentsForTest = new ArrayList();
    private String[] desc;
    private String[] contentMode;
    /**
     * Static and only ever set to true, so once any instance sees a Windows OS name, all instances
     * take the Windows command path.
     */
    private static boolean isWindowsOS = false;
    private String classPathArg;
    private String cPath;
    /**
     * Holds space-separated -Dname="value" options and is placed into the Windows command line; it
     * stays empty unless getEnvParameters has run.
     */
    private String systemProps = "";
    private String javaPath;
    private long timeOut = 10L;

    public static void main(String args[]) {
        DownSpeedTest st = new DownSpeedTest(args);
        st.executeTest();
    }

    /**
     * Copies only the boot library path, runtime version, java.home, java.version, extension dirs
     * and boot class path into systemProps, so a child JVM can be started with the same settings.
     */
    public void getEnvParameters() {
        Properties props = System.getProperties();
        int cpIndex = 0;

        Enumeration e = props.propertyNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String value = (String) props.get(name);
            // Separator properties and empty values are skipped so no -D option is built with a
            // bare separator or an empty value.
            if (name.indexOf("separator") >= 0 || value.equals(""))
                continue;

            // A trailing backslash is dropped so that a Windows path such as C:\jre\ does not end
            // right before the closing quote.
            if (value.endsWith("\\"))
                value = value.substring(0, value.length() - 1);

            if (name.indexOf("sun.boot.library.path") >= 0 ||
                name.indexOf("java.runtime.version") >= 0 ||
                name.indexOf("java.home") >= 0 ||
                name.indexOf("java.version") >= 0 ||
                name.indexOf("java.ext.dirs") >= 0 ||
                name.indexOf("sun.boot.class.path") >= 0) {

                if (systemProps != null && !systemProps.equals("")) {
                    systemProps = systemProps + " -D" + name + "=" + "\"" + value + "\"";
                } else {
                    systemProps = "-D" + name + "=" + "\"" + value + "\"";
                }
            }
        }
    }

    /**
     * With fewer than two arguments it prints usage and returns before any list is built, so
     * executeTest needs at least a -url pair.
     */
    public DownSpeedTest(String args[]) {
        super(args);

        if (args.length < 2) {
            System.err.println("Usage: DownSpeedTest -url <URL> " +
                    "-proxyHost <proxyHost> -proxyPort <proxyPort> -cookieFile <cookieFile>");
            return;
        }

        String headers = "";
        String urls = null;
        String content = "";
        String users = "";

        egutil = EgUtilities.createInstance();

        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-url") && ((i + 1) < args.length)) {
                urls = new String(args[++i]);
            } else if (args[i].equals("-host") && ((i + 1) < args.length)) {
                targetHost = new String(args[++i]);
                argumentsForTest.addAll(Arrays.asList(new String[] { "-host", targetHost }));
            } else if (args[i].equals("-port") && ((i + 1) < args.length)) {
                portNo = new String(args[++i]);
                argumentsForTest.addAll(Arrays.asList(new String[] { "-port", portNo }));
            } else if (args[i].equalsIgnoreCase("-timeout") && ((i + 1) < args.length)) {
                i++;
                timeOut = Long.parseLong(args[i]);
                // A negative timeout falls back to 10, the same as the field's default.
                if (timeOut < 0) {
                    timeOut = 10L;
                }
            } else if (args[i].equalsIgnoreCase("-content") && ((i + 1) < args.length)) {
                i++;
                content = args[i];
            } else if (args[i].equals("-credentials") && ((i + 1) < args.length)) {
                i++;
                users = args[i];
            } else {
                // Any other option is taken as a name followed by one value, and both go to
                // argumentsForTest.
                argumentsForTest.add(args[i]);
                i++;
                argumentsForTest.add(args[i]);
            }
        }

        // Find URLs supplied to us.
        StringTokenizer st = null;
        String urlToFetch = null;
        int index = 0;
        
        st = new StringTokenizer(urls, "|");
        int numUrls = st.countTokens();
        urlList = new String[0];
        if (numUrls > 0) {
            urlList = new String[numUrls];
            desc = new String[numUrls];
            for (int j = 0; j < numUrls; j++) {
                urlToFetch = st.nextToken();
                index = urlToFetch.indexOf(":");
                if (index >= 0) {
                    desc[j] = urlToFetch.substring(0, index);
                    urlList[j] = urlToFetch.substring(index + 1);
                }
            }
        }

        // Find out contents supplied to us.
        // First set contentList size to match with urlList
        int numUrlsToFetch = urlList.length;
        // Every URL starts with content and mode "none", so URLs without a matching -content token
        // still get a value for each child flag.
        contentList = new String[numUrlsToFetch];
        contentMode = new String[numUrlsToFetch];
        for (int i = 0; i < contentList.length; i++) {
            contentList[i] = "none";
            contentMode[i] = "none";
        }

        // Content tokens are positional: the jth "mode:content" token applies to the jth URL.
        st = new StringTokenizer(content, "|");
        int numContent = st.countTokens();
        if (numContent > 0) {
            for (int j = 0; j < numContent; j++) {
                String str = st.nextToken();
                int ix = str.indexOf(":");
                if (ix >= 0) {
                    contentMode[j] = str.substring(0, ix);
                    contentList[j] = str.substring(ix + 1);
                }
            }
        }

        // Find out Userids/Passwds supplied to us.
        int numCreds = urlList.length;
        userList = new String[numCreds];
        passList = new String[numCreds];
        for (int i = 0; i < userList.length; i++) {
            userList[i] = "none";
            passList[i] = "none";
        }

        st = new StringTokenizer(users, "|");
        int numUserPass = st.countTokens();
        if (numUserPass > 0) {
            for (int j = 0; j < numUserPass; j++) {
                String str = st.nextToken();
                // Credentials are split at the first colon, so in "bob:a:b" the user is "bob" and
                // the password is "a:b".
                int ix = str.indexOf(":");
                if (ix >= 0) {
                    userList[j] = str.substring(0, ix);
                    passList[j] = str.substring(ix + 1);
                }
            }
        }

        // Ten output slots, 0 to 9; processHttpResults keeps only indexes below this and writes
        // slot 9 itself.
        numOutputFields = 10;

        if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
            isWindowsOS = true;
        }

        if (isWindowsOS) {
            String cPath = System.getProperty("java.class.path");
            classPathArg = " -cp \"" + cPath + "\"";
            javaPath = EgInstallInfo.getInstallDir() + "\\JRE\\bin\\";
        }
    }

    public boolean executeTest() {
        initTest();

        String response = "";
        String osname = System.getProperty("os.name");
        String version = System.getProperty("java.version");
        String errorOptions = null;
        // java.version is compared as a string, so "1.8.0_292" compares above "1.5", "1.6" and
        // "1.7".
        boolean morethanEight = (version.compareTo("1.5") > 0);
        String osarch = System.getProperty("os.arch");

        // On newer JVMs the child is told to send crash logs and heap dumps to the null device
        // (NUL on Windows), so failed fetches leave no files behind.
        if (version.compareTo("1.7") > 0) {
            errorOptions = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
            if (((osname != null) && ((osname.toLowerCase().indexOf("win") >= 0)))) {
                errorOptions = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
            }
        } else if (version.compareTo("1.6") > 0) {
            errorOptions = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
            if (((osname != null) && ((osname.toLowerCase().indexOf("win") >= 0)))) {
                errorOptions = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
            }
        }

        String java = "java ";
        if (errorOptions != null) {
            java = java + errorOptions + " ";
        }

        // On Windows, -client is added only when the install directory has a jre/bin/client
        // folder.
        File clientOpt = new File(EgInstallInfo.getInstallDir() + "/jre/bin/client");
        boolean clientOptExists = true;
        if (!clientOpt.exists()) {
            clientOptExists = false;
        }

        String cmd;
        if (isWindowsOS) {
            if (morethanEight && clientOptExists) {
                cmd = javaPath + java + "-client " + classPathArg + " " + systemProps + " " + "EgHttpGet2 ";
            } else {
                cmd = javaPath + java + classPathArg + " " + systemProps + " " + "EgHttpGet2 ";
            }
        } else if (osname.indexOf("AIX") >= 0) {
            cmd = java + "EgHttpGet2 ";
        } else if (morethanEight) {
            cmd = java + "-client EgHttpGet2 ";
        } else {
            cmd = java + "EgHttpGet2 ";
        }

        ArrayList output = null;
        errorMsg = "";
        Vector threads = new Vector();
        for (int k = 0; k < urlList.length; k++) {
            String url = urlList[k];
            // The query part is URL-decoded and a URL still holding % is decoded by EgURL, so the
            // encoding at the next step starts from plain text and does not encode anything twice.
            if (url.indexOf("?") > -1) {
                int urlIdx = url.indexOf("?");
                url = url.substring(0, urlIdx) + "?" +
                        URLDecoder.decode(url.substring(urlIdx + 1));
            }
            if (url.indexOf("%") > -1) {
                url = new EgURL(url).getDecodedURL();
            }
            EgURL encodedURL = new EgURL(url);
            String sendURL = encodedURL.getEncodedURL();
            // an argument list, with no shell: the java command split into its words, then the URL,
            // the content, the user, the password and the test's other values, each a whole argument
            ArrayList urlArgs = new ArrayList();
            // The command string is split on whitespace into separate arguments.
            StringTokenizer cmdTokens = new StringTokenizer(cmd);
            while (cmdTokens.hasMoreTokens()) {
                urlArgs.add(cmdTokens.nextToken());
            }
            urlArgs.addAll(Arrays.asList(new String[] { "-url", sendURL }));
            urlArgs.addAll(argumentsForTest);
            // Content is passed through EgCrypt.encrypt, including the default "none".
            urlArgs.addAll(Arrays.asList(new String[] { "-contentMode", contentMode[k],
                    "-content", EgCrypt.encrypt(contentList[k]), "-user", userList[k], "-pass", passList[k],
                    "-timeout", String.valueOf(timeOut) }));
            String[] urlCommand = (String[]) urlArgs.toArray(new String[0]);
            // Threads are used only when there are several URLs and maxThreads is above 1;
            // otherwise each fetch runs inline and blocks until the child ends.
            if ((urlList.length > 1) && (maxThreads > 1L)) {
                boolean goOn = true;
                while (goOn) {
                    // Polls every 500 ms until fewer than maxThreads workers are listed, then
                    // hands the URL to a new EgHttpThread along with the shared vector.
                    if (threads.size() < maxThreads) {
                        EgHttpThread eht = new EgHttpThread(this, urlList[k], desc[k], urlCommand, threads);
                        synchronized (this) {
                            threads.add(eht);
                        }
                        goOn = false;
                    } else {
                        suspendForPeriod(500);
                    }
                }
            } else {
                output = egutil.getExecOutputLines(urlCommand);
                // The exec result must have at least two entries, the first being the lines of
                // standard output; otherwise the command is recorded in errorMsg and the next URL
                // is tried.
                if ((output == null) || (output.size() < 2)) {
                    errorMsg = errorMsg + "Failed to run " + String.join(" ", urlCommand) + "\n";
                    continue;
                }

                ArrayList standardOut = (ArrayList)output.get(0);
                if ((standardOut == null) || (standardOut.size() == 0)) {
                    errorMsg = errorMsg + "Failed to run " + String.join(" ", urlCommand) + "\n";
                    continue;
                }

                boolean isFailed = false;
                try {
                    processHttpResults(standardOut, urlList[k]);
                } catch (Exception e) {
                    errorMsg = errorMsg + "Error in DownSpeedTest " + e.toString() + "\n";
                }
            }
        }

        // Nothing here removes from threads, so this wait ends only once its entries are removed
        // outside this method.
        while (threads.size() > 0) {
            suspendForPeriod(500);
        }
        updateAllResultSets();

        // Returns false if any fetch added to errorMsg, even though results from the other URLs
        // were still recorded.
        if (errorMsg.equals((""))) {
            return true;
        } else {
            return false;
        }
    }

    // the lines of a fetch run in its own thread (EgHttpThread) come here
    public synchronized void processHttpResults(ArrayList info, String url, String desc) {
        processHttpResults(info, url);
    }

    /**
     * Synchronized so that results from several workers do not interleave their writes to the
     * result set.
     */
    public synchronized void processHttpResults(ArrayList info, String url) {
        String urlName = "";
        // Finds the description by matching the raw urlList entry; with duplicate URLs, the first
        // one's description is used.
        for (int j = 0; j < urlList.length; j++) {
            if (urlList[j].equals(url)) {
                urlName = desc[j];
                break;
            }
        }

        double numBytes = -1;
        double elapsedTime = -1;
        String perfMonName = "";

        for (int i = 0; i < info.size(); i++) {
            String data = (String) info.get(i);
            StringTokenizer st = new StringTokenizer(data, "*");
            int numVals = st.countTokens();
            String index = "";
            if (numVals >= 3) {
                String name = "";
                // The last two tokens are the index and value, and the earlier ones are joined
                // back with "*"; "Web+x*7*2048" gives name "Web+x", index 7 and value 2048.
                for (int j = 0; j < (numVals - 2); j++) {
                    name = name + st.nextToken();
                    if (j != (numVals - 3)) name = name + "*";
                }

                perfMonName = name;
                // Text after a "+" is replaced by the URL's description, so with desc "Home" the
                // name "Web+x" becomes "Web+Home".
                int idxPlus = perfMonName.indexOf("+");
                if (idxPlus >= 0) {
                    perfMonName = perfMonName.substring(0, idxPlus + 1) + urlName;
                }

                index = st.nextToken();
                int id = Integer.parseInt(index);
                double value = Double.parseDouble(st.nextToken());
                // Index 7 is taken as the byte count and index 8 as the elapsed time, which
                // together give the speed.
                if (id < numOutputFields) {
                    addValueToResultSet(perfMonName, id, value);
                    if (id == 7) {
                        numBytes = value;
                    } else if (id == 8) {
                        elapsedTime = value;
                    }
                }
            }
        }

        double downTimeInSeconds = -1;
        double downSpeed = -5;
        // If either value is missing or the time is not positive, slot 9 gets -5.
        if ((numBytes < 0) || (elapsedTime <= 0)) {
            downSpeed = -5;
        } else {
            downTimeInSeconds = elapsedTime;
            // Bytes are turned into bits per unit of elapsed time: 2048 bytes over 4 gives 2048 ×
            // 8 / 4 = 4096.
            downSpeed = (numBytes * 8) / downTimeInSeconds;
        }

        // Slot 9 is written under the name from the last parsed line, after the loop.
        addValueToResultSet(perfMonName, 9, downSpeed);
    }

    // Replaces all oldStr with new Str in sourceStr
    private String replace(String sourceStr, String oldStr, String newStr) {
        StringBuffer result = new StringBuffer();
        String subStr = null;
        // Scans left to right, copying the text before each match plus newStr: replace("a-b-c",
        // "-", "+") appends "a+", then "b+", then the rest "c", giving "a+b+c".
        while (sourceStr.indexOf(oldStr) > -1) {
            subStr = sourceStr.substring(0, sourceStr.indexOf(oldStr));
            result.append(subStr + newStr);
            sourceStr = sourceStr.substring(sourceStr.indexOf(oldStr) + oldStr.length(), sourceStr.length());
        }
        if (sourceStr.length() > 0)
            result.append(sourceStr);
        return result.toString();
    }

    /**
     * Waits until millis of wall-clock time have passed, measured from the start, not by the
     * number of sleeps.
     */
    private void suspendForPeriod(long millis) {
        long start = System.currentTimeMillis();
        long left = millis;
        while (left > 0) {
            // A remainder below EgAgentCommon.minimumSleep is raised to that minimum, so the total
            // wait can run a little past millis.
            if (left < EgAgentCommon.minimumSleep) {
                left = EgAgentCommon.minimumSleep;
            }
            // An interrupt is ignored and the loop sleeps again for whatever time remains.
            try {
                Thread.sleep(left);
            } catch (InterruptedException ie) {
            }
            long now = System.currentTimeMillis();
            left = (start + millis) - now;
        }
    }
}
