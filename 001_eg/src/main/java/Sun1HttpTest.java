/*
 * Gathers HTTP request statistics for each virtual server of an application server instance by
 * running its asadmin command-line tool, and turns them into eleven measures per virtual server.
 * When isSunJavaEnterpriseSystem5 is set, it lists the virtual servers once and then runs one "get
 * -m" per server, picking lines out by substring. Otherwise it runs a single "get -m" over all
 * virtual servers and splits the output into blocks headed "Virtual Server:". Cumulative counters
 * become rates or percentages by subtracting the previous sample, which is kept per server in
 * lastMeasures. The shared *_last fields are loaded by populateLastMeasures before a server's
 * output is parsed and stored back by saveLastMeasures after it.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Sun1HttpTest extends SunOneAppServerBaseTest {

    /**
     * Maps a virtual server name to its previous counters as one comma-separated string in the
     * order requests, bytes received, 2xx, 3xx, 4xx, 5xx, other.
     */
    Hashtable lastMeasures = new Hashtable();
    /**
     * The *_last fields hold the previous cumulative counters of the virtual server being parsed;
     * -1 means there is no earlier sample, and the matching measure is then reported as -1.
     */
    double count_requests_last;
    double count_bytes_received_last;
    double count_2xx_last;
    double count_3xx_last;
    double count_4xx_last;
    double count_5xx_last;
    double count_other_last;
    /**
     * Request count delta of the current sample, used as the denominator for the status-code
     * percentages.
     */
    private double count_requests_temp = 0;
    /**
     * Scratch value holding the counter most recently parsed from an output line.
     */
    double tmp;
    private String userName = null;
    private String password = null;
    private String adminPort = null;
    private boolean isThisFirstTime = true;
    /**
     * Set when the virtual-server listing fails or a server yields a measure list of the wrong
     * size; while true, parameters (and on the isSunJavaEnterpriseSystem5 path the server list)
     * are reread on each call.
     */
    private boolean needToPopulateAgain = false;
    /**
     * Names from list-virtual-servers; read only on the isSunJavaEnterpriseSystem5 path.
     */
    private Vector virtualServers = new Vector();


    /**
     * Main method (entry point).
     *
     * @param arg Command line arguments.
     */
    public static void main(String[] arg) {
        Sun1HttpTest test = new Sun1HttpTest(arg);
        test.executeTest();
    }

    /**
     * Constructor
     *
     * @param args command line arguments
     */
    public Sun1HttpTest(String[] args) {
        super(args);
        // 11 measurements.
        setMeasureCount(11);
        // Short argument lists only print the usage text; construction still completes and main
        // still calls executeTest.
        if (args.length < 10) {
            System.err.println("Usage: Sun1HttpTest -appserverdir <appserver root dir> -user <userName> -password <password> -host <host> -adminport <portNo> -server <instanceName>");
            return;
        }
    }

    /**
     * Method to get the virtual server names reported by asadmin.
     */
    private Vector getVirtualServerNames(String s) {

        ArrayList outputList = null;
        ArrayList nameList = null;
        Vector v = new Vector();

        // Every asadmin command line starts with os_specific_option, then the asadmin path and
        // subcommand, then the credential and connection options.
        ArrayList sb = new ArrayList(Arrays.asList(os_specific_option));

        sb.add(asadminPath);
        sb.add("list-virtual-servers");
        sb.addAll(Arrays.asList(options));

        try {
            // Executing the command.
            outputList = EgUtilities.createInstance().getExecOutputLines((String[]) sb.toArray(new String[0]));

            // Verifying the output
            if (outputList == null || outputList.size() < 2)
                return null;

            // Element 0 of the exec result is read as the list of output lines, and at least two
            // elements are required before it is used.
            nameList = (ArrayList) outputList.get(0);
            if (nameList == null || nameList.size() == 0)
                return null;

            int size = nameList.size();
            for (int i = 0; i < size; i++) {
                String tmp = (String) nameList.get(i);
                // Warning lines and the echoed command name are skipped; every other line is kept
                // untrimmed as a virtual server name.
                if (tmp.indexOf("WARNING:") > -1 || tmp.indexOf("list-virtual-servers") > -1)
                    continue;
                v.add(tmp);
            }

            return v;

        } catch (Exception e) {
            e.printStackTrace();
            // A null return makes computeMeasures substitute an empty list and retry the listing
            // on its next call.
            return null;
        }
    }

    /**
     * Method to obtain valuable lines from http output
     */
    private String[] removeUnusefulLines(ArrayList lines) {
        // Slots follow measure order: 0 requests, 1 bytes received, 2 transmit rate, 3 max
        // transmit rate, 4 and 5 connections, 6 to 10 status-code counts; a slot with no matching
        // line stays null.
        String[] tmp = new String[11];

        if (lines == null)
            return null;

        String line = null;
        for (int i = 0; i < lines.size(); i++) {
            line = (String) lines.get(i);
            // A "No matches resulted" line fills only slot 0 with the marker that parseMeasures5
            // turns into eleven -5 values.
            if (line.indexOf("No matches resulted") > -1) {
                System.out.println("No output for Http Service!");
                tmp[0] = "No output";
                break;
            } else if (line.indexOf("countrequests-count") > -1)
                tmp[0] = line;
            else if (line.indexOf("countbytesreceived-count") > -1)
                tmp[1] = line;
            else if (line.indexOf("ratebytestransmitted-count") > -1) {
                // Last entry of the output.
                tmp[2] = line;
                // The transmit-rate line is taken as the end of the output, so slots 3 to 10 are
                // filled only by lines that appear before it.
                break;
            }
            else if (line.indexOf("maxbytetransmissionrate-count") > -1)
                tmp[3] = line;
            else if (line.indexOf("countopenconnections-count") > -1)
                tmp[4] = line;
            else if (line.indexOf("maxopenconnections-count") > -1)
                tmp[5] = line;
            else if (line.indexOf("count2xx-count") > -1)
                tmp[6] = line;
            else if (line.indexOf("count3xx-count") > -1)
                tmp[7] = line;
            else if (line.indexOf("count4xx-count") > -1)
                tmp[8] = line;
            else if (line.indexOf("count5xx-count") > -1)
                tmp[9] = line;
            else if (line.indexOf("countother-count") > -1)
                tmp[10] = line;
        }

        return tmp;
    }


    /**
     * Method to parse the values
     */


    private void parseMeasures5(String[] tokens, ArrayList list) {
        // If tokens[0] is null, this call throws, and the catch in computeMeasures ends processing
        // of the remaining virtual servers for this call.
        if (tokens[0].indexOf("No output") > -1) {
            for (int i = 0; i < 11; i++)
                list.add(new Double(-5));
            return;
        }

        // Each kept line has the form "name = value"; the token after the first "=" is the
        // counter, and Double.parseDouble ignores its surrounding spaces.
        StringTokenizer st = new StringTokenizer(tokens[0], "=");
        st.nextToken();
        tmp = Double.parseDouble(st.nextToken());
        if (count_requests_last == -1)
            list.add(new Double(-1));
        else {
            // Requests per unit of timeSinceLastTest, e.g. previous 1000 and current 1300 with
            // timeSinceLastTest 60 give 300 / 60 = 5.
            count_requests_temp = tmp - count_requests_last;
            list.add(new Double(count_requests_temp / timeSinceLastTest));
        }
        count_requests_last = tmp;

        st = new StringTokenizer(tokens[1], "=");
        st.nextToken();
        tmp = Double.parseDouble(st.nextToken());
        if (count_bytes_received_last == -1)
            list.add(new Double(-1));
        else {
            // Bytes received are diffed and converted to kilobytes, e.g. a delta of 2048000 bytes
            // is 2000 KB, giving about 33.3 over a timeSinceLastTest of 60.
            double x = (tmp - count_bytes_received_last) / 1024;
            list.add(new Double(x / timeSinceLastTest));
        }
        count_bytes_received_last = tmp;

        st = new StringTokenizer(tokens[2], "=");
        st.nextToken();
        tmp = Double.parseDouble(st.nextToken());
        // The two transmission-rate values are reported directly in kilobytes, with no diffing
        // against a previous sample.
        list.add(new Double(tmp / 1024));

        st = new StringTokenizer(tokens[3], "=");
        st.nextToken();
        tmp = Double.parseDouble(st.nextToken());
        list.add(new Double(tmp / 1024));

        // Open and maximum open connection counts are reported as read.
        st = new StringTokenizer(tokens[4], "=");
        st.nextToken();
        tmp = Double.parseDouble(st.nextToken());
        list.add(new Double(tmp));

        st = new StringTokenizer(tokens[5], "=");
        st.nextToken();
        tmp = Double.parseDouble(st.nextToken());
        list.add(new Double(tmp));

        st = new StringTokenizer(tokens[6], "=");
        st.nextToken();
        tmp = Double.parseDouble(st.nextToken());
        // Each status-code measure is its count delta as a percentage of the request delta, e.g.
        // 270 new 2xx out of 300 new requests gives 90; a zero request delta reports 0 instead of
        // dividing.
        if (count_2xx_last == -1)
            list.add(new Double(-1));
        else if (count_requests_temp == 0) list.add(new Double(0));
        else {
            double x = tmp - count_2xx_last;
            x = x / count_requests_temp;
            list.add(new Double(x * 100));
        }
        // The new counter is stored even when the measure is -1, so the next sample has a
        // baseline.
        count_2xx_last = tmp;


        st = new StringTokenizer(tokens[7], "=");
        st.nextToken();
        tmp = Double.parseDouble(st.nextToken());
        if (count_3xx_last == -1)
            list.add(new Double(-1));
        else if (count_requests_temp == 0) list.add(new Double(0));
        else {
            double x = tmp - count_3xx_last;
            x = x / count_requests_temp;
            list.add(new Double(x * 100));
        }
        count_3xx_last = tmp;

        st = new StringTokenizer(tokens[8], "=");
        st.nextToken();
        tmp = Double.parseDouble(st.nextToken());
        if (count_4xx_last == -1)
            list.add(new Double(-1));
        else if (count_requests_temp == 0) list.add(new Double(0));
        else {
            double x = tmp - count_4xx_last;
            x = x / count_requests_temp;
            list.add(new Double(x * 100));
        }
        count_4xx_last = tmp;

        st = new StringTokenizer(tokens[9], "=");
        st.nextToken();
        tmp = Double.parseDouble(st.nextToken());
        if (count_5xx_last == -1)
            list.add(new Double(-1));
        else if (count_requests_temp == 0) list.add(new Double(0));
        else {
            double x = tmp - count_5xx_last;
            x = x / count_requests_temp;
            list.add(new Double(x * 100));
        }
        count_5xx_last = tmp;

        st = new StringTokenizer(tokens[10], "=");
        st.nextToken();
        tmp = Double.parseDouble(st.nextToken());
        if (count_other_last == -1)
            list.add(new Double(-1));
        else if (count_requests_temp == 0) list.add(new Double(0));
        else {
            double x = tmp - count_other_last;
            x = x / count_requests_temp;
            list.add(new Double(x * 100));
        }
        count_other_last = tmp;

    }

    //----------------------------------------------------------------------
    // Test-specific methods.
    //----------------------------------------------------------------------

    /**
     * This method runs the Sun -one http command.
     *
     * @param t    Hashtable containing the command line parameters.
     */


    public void computeMeasures(Hashtable t) {

        ArrayList outputList = null;
        ArrayList tmpList = null;

        // The version check runs once, and its result chooses the command path for every later
        // call.
        if (isFirstTimeCheckVersion) {
            isSunJavaEnterpriseSystem5 = checkVersion(t);
            isFirstTimeCheckVersion = false;
        }

        if (isSunJavaEnterpriseSystem5) {
            if (isThisFirstTime || needToPopulateAgain) {
                userName = (String) t.get("user");
                password = (String) t.get("password");
                adminPort = (String) t.get("adminport");
                server = (String) t.get("server");
                // Get the path of the executable.
                rootDirName = (String) t.get("appserverdir");
                // These options are appended to every asadmin command that follows, so they must
                // be set before any command is built.
                options = new String[] {"--user", userName, "--password", password, "--host", targetHost, "--port", adminPort};

                isThisFirstTime = false;
                virtualServers = getVirtualServerNames(server);
                // An empty vector keeps the loop below valid, and the flag retries the listing on
                // the next call.
                if (virtualServers == null) {
                    virtualServers = new Vector();
                    needToPopulateAgain = true;
                }
                // The result of the server name check is not used here.
                verifyServerName(server);
            }

            ArrayList sb = null;

            try {
                Enumeration e = virtualServers.elements();
                while (e.hasMoreElements()) {
                    ArrayList list = new ArrayList();
                    String vName = (String) e.nextElement();
                    // Loads this server's previous counters into the shared fields before parsing,
                    // because every delta below reads them.
                    populateLastMeasures(vName);
                    sb = new ArrayList(Arrays.asList(os_specific_option));
                    sb.add(asadminPath);
                    sb.add("get");
                    sb.addAll(Arrays.asList(options));
                    sb.add("-m");
                    // Queries only the request statistics of one virtual server under this
                    // instance's http-service.
                    sb.add(server + ".http-service." + vName + ".request.*");
                    outputList = EgUtilities.createInstance().getExecOutputLines((String[]) sb.toArray(new String[0]));

                    // A server whose output is missing is skipped and keeps its previously stored
                    // counters.
                    if (outputList == null || outputList.size() < 2) {
                        continue;
                    }
                    // Verifying the output
                    tmpList = (ArrayList) outputList.get(0);
                    if (tmpList == null || tmpList.size() == 0)
                        continue;

                    String[] tokens = removeUnusefulLines(tmpList);
                    parseMeasures5(tokens, list);

                    // A list of any other size than eleven flags a repopulate and stops, leaving
                    // the remaining virtual servers unmeasured this call.
                    if (list.size() != 11) {
                        needToPopulateAgain = true;
                        return;
                    }

                    addNewMeasure(vName, list);
                    // Saving after addNewMeasure stores the counters just parsed as the baseline
                    // for the next call.
                    saveLastMeasures(vName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (isThisFirstTime || needToPopulateAgain) {
            userName = (String) t.get("user");
            password = (String) t.get("password");
            adminPort = (String) t.get("adminport");
            server = (String) t.get("server");
            // Get the path of the executable.
            rootDirName = (String) t.get("appserverdir");
            options = new String[] {"--user", userName, "--password", password, "--host", targetHost, "--port", adminPort};

            // Because isThisFirstTime is already false, later calls skip the server-name check
            // unless needToPopulateAgain has been set.
            isThisFirstTime = false;
            // Verify that this is a valid server name, else exit.
            if (!verifyServerName(server)) {
                return;
            }

        }

        try {

            ArrayList sb = new ArrayList(Arrays.asList(os_specific_option));

            sb.add(asadminPath);
            sb.add("get");
            sb.add("-m");
            // One command returns all virtual servers; on this path the options follow the metric
            // pattern.
            sb.add(server + ".http-server.virtual-server.*");
            sb.addAll(Arrays.asList(options));
            // Executing the command.

            outputList = EgUtilities.createInstance().getExecOutputLines((String[]) sb.toArray(new String[0]));

            if (outputList == null || outputList.size() < 2)
                return;
            tmpList = (ArrayList) outputList.get(0);
            if (tmpList == null || tmpList.size() == 0)
                return;

            processInputStream(tmpList);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void processInputStream(ArrayList list) {
        if (list == null)
            return;

        String str = null;
        int i = 0;

        for (i = 0; i < list.size(); i++) {
            str = (String) list.get(i);
            // A header such as "Virtual Server: server1" yields "server1", since substring(16)
            // skips the 15-character label and one space.
            if (str.startsWith("Virtual Server:")) {
                ArrayList measure = new ArrayList();
                String vName = str.trim().substring(16);
                populateLastMeasures(vName);
                // Scans the lines after the header until parseMeasures reports the CountOther
                // line, then moves i there so the outer loop resumes after this block.
                for (int j = i + 1; j < list.size(); j++) {
                    if (parseMeasures((String) list.get(j), measure)) {
                        i = j;
                        break;
                    }
                }
                // Eleven values are collected only if the ten other counters each appear once
                // before CountOther in the block.
                if (measure.size() != 11) {
                    needToPopulateAgain = true;
                    return;
                }

                addNewMeasure(vName, measure);
                saveLastMeasures(vName);
            }
        }
    }


    private void populateLastMeasures(String vName) {
        if (!lastMeasures.isEmpty() && lastMeasures.containsKey(vName)) {
            String str = (String) lastMeasures.get(vName);
            StringTokenizer st = new StringTokenizer(str, ",");
            // Only a string with exactly seven values is reused; anything else leaves every
            // counter at -1, as for a server seen for the first time.
            if (st.countTokens() == 7) {
                count_requests_last = Double.parseDouble(st.nextToken());
                count_bytes_received_last = Double.parseDouble(st.nextToken());
                count_2xx_last = Double.parseDouble(st.nextToken());
                count_3xx_last = Double.parseDouble(st.nextToken());
                count_4xx_last = Double.parseDouble(st.nextToken());
                count_5xx_last = Double.parseDouble(st.nextToken());
                count_other_last = Double.parseDouble(st.nextToken());
                return;
            }
        }
        //Set them to -1.
        count_requests_last = -1;
        count_bytes_received_last = -1;
        count_2xx_last = -1;
        count_3xx_last = -1;
        count_4xx_last = -1;
        count_5xx_last = -1;
        count_other_last = -1;
    }

    private void saveLastMeasures(String vName) {
        // The value order here must match the order populateLastMeasures reads them back in.
        String str = "" + count_requests_last + "," + count_bytes_received_last +
                "," + count_2xx_last + "," + count_3xx_last +
                "," + count_4xx_last + "," + count_5xx_last +
                "," + count_other_last;
        lastMeasures.put(vName, str);
    }

    /**
     * Output names are matched after trimming, exactly and case-sensitively, and each recognized
     * name adds one value using the same arithmetic as parseMeasures5.
     */
    private boolean parseMeasures(String str, ArrayList list) {
        StringTokenizer st = new StringTokenizer(str, "=");
        String name = st.nextToken();
        if (name.trim().equals("CountRequests")) {
            tmp = Double.parseDouble(st.nextToken());
            if (count_requests_last == -1)
                list.add(new Double(-1));
            else {
                count_requests_temp = tmp - count_requests_last;
                list.add(new Double(count_requests_temp / timeSinceLastTest));
            }
            count_requests_last = tmp;
        } else if (name.trim().equals("CountBytesReceived")) {
            tmp = Double.parseDouble(st.nextToken());
            if (count_bytes_received_last == -1)
                list.add(new Double(-1));
            else {
                double x = (tmp - count_bytes_received_last) / 1024;
                list.add(new Double(x / timeSinceLastTest));
            }
            count_bytes_received_last = tmp;
        } else if (name.trim().equals("RateBytesTransmitted")) {
            tmp = Double.parseDouble(st.nextToken());
            list.add(new Double(tmp / 1024));
        } else if (name.trim().equals("MaxByteTransmissionRate")) {
            tmp = Double.parseDouble(st.nextToken());
            list.add(new Double(tmp / 1024));
        } else if (name.trim().equals("CountOpenConnections")) {
            tmp = Double.parseDouble(st.nextToken());
            list.add(new Double(tmp));
        } else if (name.trim().equals("MaxOpenConnections")) {
            tmp = Double.parseDouble(st.nextToken());
            list.add(new Double(tmp));
        } else if (name.trim().equals("Count2xx")) {
            tmp = Double.parseDouble(st.nextToken());
            if (count_2xx_last == -1)
                list.add(new Double(-1));
            else if (count_requests_temp == 0) list.add(new Double(0));
            else {
                double x = tmp - count_2xx_last;
                x = x / count_requests_temp;
                list.add(new Double(x * 100));
            }
            count_2xx_last = tmp;
        } else if (name.trim().equals("Count3xx")) {
            tmp = Double.parseDouble(st.nextToken());
            if (count_3xx_last == -1)
                list.add(new Double(-1));
            else if (count_requests_temp == 0) list.add(new Double(0));
            else {
                double x = tmp - count_3xx_last;
                x = x / count_requests_temp;
                list.add(new Double(x * 100));
            }
            count_3xx_last = tmp;
        } else if (name.trim().equals("Count4xx")) {
            tmp = Double.parseDouble(st.nextToken());
            if (count_4xx_last == -1)
                list.add(new Double(-1));
            else if (count_requests_temp == 0) list.add(new Double(0));
            else {
                double x = tmp - count_4xx_last;
                x = x / count_requests_temp;
                list.add(new Double(x * 100));
            }
            count_4xx_last = tmp;
        } else if (name.trim().equals("Count5xx")) {
            tmp = Double.parseDouble(st.nextToken());
            if (count_5xx_last == -1)
                list.add(new Double(-1));
            else if (count_requests_temp == 0) list.add(new Double(0));
            else {
                double x = tmp - count_5xx_last;
                x = x / count_requests_temp;
                list.add(new Double(x * 100));
            }
            count_5xx_last = tmp;
        } else if (name.trim().equals("CountOther")) {
            tmp = Double.parseDouble(st.nextToken());
            if (count_other_last == -1)
                list.add(new Double(-1));
            else if (count_requests_temp == 0) list.add(new Double(0));
            else {
                double x = tmp - count_other_last;
                x = x / count_requests_temp;
                list.add(new Double(x * 100));
            }
            count_other_last = tmp;
            // Only CountOther returns true, marking the end of a virtual server's block for
            // processInputStream.
            return true;
        }
        // Lines with any other name add no value.
        return false;
    }

}
