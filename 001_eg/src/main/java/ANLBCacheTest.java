/*
 * Logs into a device over SSH with JSch, opens a shell channel, and sends "en" with the enable
 * password and then "show statis cache". It writes everything the shell prints to a per-test log
 * file under the install's agent/logs directory, then reads that file back line by line and parses
 * six values from "label: value" lines. Five request counters are reported as the change since the
 * previous run, which is kept in preList, and the hit ratio is reported as read. The session and
 * channel are held in fields and reopened only when they are not connected. executeCLICommands
 * must run before readDataFromLog, because it writes the file that readDataFromLog reads, and -5
 * marks any value that is missing, unparsable or cannot be differenced.
 */
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ANLBCacheTest extends GenericTest {

    String userName = "";
    String password = "";
    String portNumber = "";
    String enPassword = "";
    Session session;
    ChannelShell cacheChannel;
    int port;
    /**
     * Equals 1048576 bytes per MB. getDiff divides by it only when changeByte is true, and every
     * call in this class passes false.
     */
    protected final static double BYTES_TO_MB = 1024 * 1024;
    /**
     * Static, so it is shared by all instances, and computeMeasures reassigns it on each run.
     * readDataFromLog builds the same path again on its own.
     */
    private static String outputFilePath = null;
    File tmpFile = null;
    /**
     * Holds the previous successful run's six raw values in the order received, GET, HEAD, PURGE,
     * POST, hit ratio. It is empty until the first parse, and only its first five entries are read
     * back.
     */
    ArrayList preList = new ArrayList();

    public ANLBCacheTest(String args[]) {
        super(args);
        userName = getValueForParam("ssh_userName");
        password = getValueForParam("ssh_password");
        enPassword = getValueForParam("ssh_enable_Password");
        portNumber = getValueForParam("ssh_port");
        // If the ssh_port value is not a plain integer, parseInt throws and the constructor fails.
        port = Integer.parseInt(portNumber);

        isNewDynamicInfoTest = true;

        // Six matches the six entries that computeMeasures puts in every measureList.
        setMeasureCount(6);

    }

    public void computeMeasures(Hashtable params) {

        outputFilePath = com.eg.EgInstallInfo.getInstallDir() + "/agent/logs/" + reportingName + "_ANLBCacheTestLog";
        tmpFile = new File(outputFilePath);

        try {
            // With no target there is nothing to connect to, so the run ends without adding a
            // measure or touching preList.
            if (targetHost == null || targetHost.equals("")) {
                return;
            }

            // A blank or "None" enable password becomes empty, so sendCommands sends only a line
            // break after "en".
            if (enPassword == null || enPassword.equals("") || enPassword.equalsIgnoreCase("None")) {
                enPassword = "";
            }

            ArrayList commandList = new ArrayList();
            // "en" must come first, because sendCommands sends the enable password right after it.
            commandList.add("en");
            commandList.add("show statis cache");
            System.out.println(entity + ",commandList===>" + commandList);
            // Errors inside are caught and printed. If no output reaches the file, outputList is
            // empty and the else branch below logs it.
            executeCLICommands(commandList);

            ArrayList outputList = readDataFromLog();

            ArrayList currentList = new ArrayList();

            if (outputList != null && outputList.size() > 0) {
                // Each value starts at -5, so a label absent from the output is reported as -5.
                double requestReceived = -5;
                double requestGET = -5;
                double requestPost = -5;
                double requestHead = -5;
                double requestPurge = -5;
                double hitratio = -5;

                for (int j = 0; j < outputList.size(); j++) {
                    String inputData = (String) outputList.get(j);
                    if (inputData != null && inputData.trim().length() > 0) {
                        // Lines are matched by their trimmed prefix. splitData type 2 splits on
                        // ':' and keeps the result only if there are exactly two tokens, so
                        // "Requests received: 1200" gives ["Requests received", " 1200"], while a
                        // line with a second colon or nothing after the colon leaves the value at
                        // -5.
                        if (inputData.trim().startsWith("Requests received:")) {
                            ArrayList dataList = splitData(inputData, ":", 2, 2);
                            if (dataList != null && dataList.size() == 2) {
                                String inputKey = (String) dataList.get(0);
                                String inputValue = (String) dataList.get(1);
                                if (inputKey != null && inputKey.trim().equals("Requests received")) {
                                    // changeMyType trims before parsing, so " 1200" becomes
                                    // 1200.0.
                                    requestReceived = changeMyType(inputValue, 1);
                                }
                            }
                        } else if (inputData.trim().startsWith("Requests with GET method:")) {
                            ArrayList dataList = splitData(inputData, ":", 2, 2);
                            if (dataList != null && dataList.size() == 2) {
                                String inputKey = (String) dataList.get(0);
                                String inputValue = (String) dataList.get(1);
                                if (inputKey != null && inputKey.trim().equals("Requests with GET method")) {
                                    requestGET = changeMyType(inputValue, 1);
                                }
                            }
                        } else if (inputData.trim().startsWith("Requests with HEAD method:")) {
                            ArrayList dataList = splitData(inputData, ":", 2, 2);
                            if (dataList != null && dataList.size() == 2) {
                                String inputKey = (String) dataList.get(0);
                                String inputValue = (String) dataList.get(1);
                                if (inputKey != null && inputKey.trim().equals("Requests with HEAD method")) {
                                    requestHead = changeMyType(inputValue, 1);
                                }
                            }
                        } else if (inputData.trim().startsWith("Requests with PURGE method:")) {
                            ArrayList dataList = splitData(inputData, ":", 2, 2);
                            if (dataList != null && dataList.size() == 2) {
                                String inputKey = (String) dataList.get(0);
                                String inputValue = (String) dataList.get(1);
                                if (inputKey != null && inputKey.trim().equals("Requests with PURGE method")) {
                                    requestPurge = changeMyType(inputValue, 1);
                                }
                            }
                        } else if (inputData.trim().startsWith("Requests with POST method:")) {
                            ArrayList dataList = splitData(inputData, ":", 2, 2);
                            if (dataList != null && dataList.size() == 2) {
                                String inputKey = (String) dataList.get(0);
                                String inputValue = (String) dataList.get(1);
                                if (inputKey != null && inputKey.trim().equals("Requests with POST method")) {
                                    requestPost = changeMyType(inputValue, 1);
                                }
                            }
                        } else if (inputData.trim().startsWith("Hit ratio:")) {
                            ArrayList dataList = splitData(inputData, ":", 2, 2);
                            if (dataList != null && dataList.size() == 2) {
                                String inputKey = (String) dataList.get(0);
                                String inputValue = (String) dataList.get(1);
                                if (inputKey != null && inputKey.trim().equals("Hit ratio")) {
                                    // Hit ratio is in percentage
                                    if (inputValue != null && inputValue.trim().endsWith("%")) {
                                        // For "Hit ratio: 85%", the value " 85%" loses its last
                                        // character and becomes " 85", which parses to 85.0.
                                        inputValue = inputValue.substring(0, inputValue.length() - 1);
                                    }

                                    hitratio = changeMyType(inputValue, 1);
                                }
                            }
                        }
                    }
                }

                // Index order 0 to 5 is received, GET, HEAD, PURGE, POST, hit ratio. The reads
                // below and preList depend on this order.
                currentList.add(new Double(requestReceived));
                currentList.add(new Double(requestGET));
                currentList.add(new Double(requestHead));
                currentList.add(new Double(requestPurge));
                currentList.add(new Double(requestPost));
                currentList.add(new Double(hitratio));
            } else {
                // currentList stays empty here, so no measure is added and preList keeps the last
                // good baseline.
                System.out.print(entity + "ArrayList size is Empty or less than zero " + commandList + "for target-"
                                 + targetHost);
                logToErrorFile("Error", "ArrayList size is Empty or less than zero " + commandList + "", "for target-"
                               + targetHost);
            }

            // currentList is never null and has entries only when the output had lines.
            if (currentList != null && currentList.size() > 0) {

                double cur_requestReceived = ((Double) currentList.get(0)).doubleValue();
                double cur_requestGET = ((Double) currentList.get(1)).doubleValue();
                double cur_requestHead = ((Double) currentList.get(2)).doubleValue();
                double cur_requestPurge = ((Double) currentList.get(3)).doubleValue();
                double cur_requestPost = ((Double) currentList.get(4)).doubleValue();
                double cur_hitratio = ((Double) currentList.get(5)).doubleValue();

                // An empty preList means this is the first parsed run and there is no baseline to
                // subtract.
                if (preList != null && preList.size() > 0) {
                    double pre_requestReceived = ((Double) preList.get(0)).doubleValue();
                    double pre_requestGET = ((Double) preList.get(1)).doubleValue();
                    double pre_requestHead = ((Double) preList.get(2)).doubleValue();
                    double pre_requestPurge = ((Double) preList.get(3)).doubleValue();
                    double pre_requestPost = ((Double) preList.get(4)).doubleValue();

                    // With a previous value of 1000 and a current value of 1250, the delta is 250.
                    // If the counter dropped, for example after a reset, getDiff returns -5.
                    double diff_requestReceived = getDiff(cur_requestReceived, pre_requestReceived, false);
                    double diff_requestGET = getDiff(cur_requestGET, pre_requestGET, false);
                    double diff_requestHead = getDiff(cur_requestHead, pre_requestHead, false);
                    double diff_requestPurge = getDiff(cur_requestPurge, pre_requestPurge, false);
                    double diff_requestPost = getDiff(cur_requestPost, pre_requestPost, false);

                    ArrayList measureList = new ArrayList();
                    measureList.add(new Double(diff_requestReceived));
                    measureList.add(new Double(diff_requestGET));
                    measureList.add(new Double(diff_requestHead));
                    measureList.add(new Double(diff_requestPurge));
                    measureList.add(new Double(diff_requestPost));
                    // The hit ratio is a percentage, not a counter, so it is reported as the
                    // current value rather than a difference.
                    measureList.add(new Double(cur_hitratio));

                    addNewMeasure(measureList);
                    System.out.println(entity + ",measureList1===>" + measureList);
                } else {

                    // On the first run all five request deltas are unknown and reported as -5, and
                    // only the hit ratio is real.
                    ArrayList measureList = new ArrayList();
                    measureList.add(new Double(-5));
                    measureList.add(new Double(-5));
                    measureList.add(new Double(-5));
                    measureList.add(new Double(-5));
                    measureList.add(new Double(-5));
                    measureList.add(new Double(cur_hitratio));

                    addNewMeasure(measureList);
                    System.out.println(entity + ",measureList2===>" + measureList);
                }
                // The baseline is replaced with this run's raw values even when some are -5. Since
                // getDiff needs a previous value of 0 or more, a -5 baseline makes the next delta
                // for that counter -5 too.
                preList = (ArrayList) currentList.clone();
            }
        } catch (Exception ex) {
            // An exception skips the rest of the run, so no measure is added and preList is left
            // as it was.
            ex.printStackTrace();
            System.out.println(entity + ",Exception occur in the computeMeasure " + ex.toString() + " for targetHost-"
                               + targetHost);
        }
    }

    /**
     * Returns the current value minus the previous one, or -5 when the previous value is negative
     * (unknown) or larger than the current one. When changeByte is true, the delta is divided by
     * BYTES_TO_MB, so 2097152 becomes 2.0.
     */
    private double getDiff(double cur_value, double pre_value, boolean changeByte) {
        double diffValue = -5;
        if (pre_value >= 0) {
            if (cur_value >= pre_value) {
                diffValue = (cur_value - pre_value);

                if (changeByte) {
                    // bytes converted into MBs
                    diffValue = (diffValue / BYTES_TO_MB);
                }
            } else {
                diffValue = -5;
            }
        } else {
            diffValue = -5;
        }

        return diffValue;
    }

    /**
     * Parses value as a double only when iType is 1, and any other iType returns -5. Null, blank
     * or unparsable text, such as "n/a", also gives -5.
     */
    private double changeMyType(String value, int iType) {
        double myValue = -5;
        try {
            if (iType == 1) {
                if (value != null && value.trim().length() > 0) {
                    myValue = Double.parseDouble(value.trim());
                } else {
                    myValue = -5;
                }
            }
        } catch (Exception e) {
            myValue = -5;
            e.printStackTrace();
            System.out.println(entity + ",Exception occur in the changeMyType " + e.toString() + " for targetHost-"
                               + targetHost);
        }

        return myValue;
    }

    /**
     * Type 1 splits on whitespace and type 2 splits on each character of delimiter, and
     * StringTokenizer skips empty tokens, so "a::b" gives two tokens. The tokens are returned only
     * if their count equals spiltSize. Otherwise the list is empty, and it is never null.
     */
    private ArrayList splitData(String inputData, String delimiter, int switchType, int spiltSize) {
        ArrayList spiltData = new ArrayList();
        try {
            if (switchType == 1) {
                StringTokenizer tokenizer = new StringTokenizer(inputData);
                if (tokenizer.countTokens() == spiltSize) {
                    while (tokenizer.hasMoreTokens()) {
                        spiltData.add(tokenizer.nextToken());
                    }
                }
            } else if (switchType == 2) {
                StringTokenizer tokenizer = new StringTokenizer(inputData, delimiter);
                if (tokenizer.countTokens() == spiltSize) {
                    while (tokenizer.hasMoreTokens()) {
                        spiltData.add(tokenizer.nextToken());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(entity + ",Exception occur in the splitData method:" + e.toString() + ",for host-"
                               + targetHost);
        }
        return spiltData;
    }

    private void executeCLICommands(ArrayList commandList) {
        try {
            // This local variable shadows the field, but getChannel stores the channel in the
            // field as well.
            ChannelShell cacheChannel = getChannel();
            System.out.println("Sending commands...");
            sendCommands(cacheChannel, commandList);
            // Reading runs after sending and loops until the channel reports closed, which depends
            // on the remote shell ending after the "exit" that sendCommands appends.
            readChannelOutput(cacheChannel);
            System.out.println("Finished sending commands!");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(entity + "Error ocurred during executeCLICommands:" + ex.toString() + ",for host-"
                               + targetHost);
        }
    }

    private void readChannelOutput(ChannelShell channel) {
        byte[] buffer = new byte[5024];

        try {
            // to remove the old file
            if (tmpFile.exists()) {
                // The old output is removed so that a failed read cannot leave the previous run's
                // lines for readDataFromLog to parse.
                tmpFile.delete();
            }

            BufferedWriter toFile = new BufferedWriter(new FileWriter(tmpFile));
            InputStream in = channel.getInputStream();
            String line = "";
            while (true) {
                // Checking available() avoids a blocking read. After each chunk is written,
                // continue goes straight back to read more before the closed check runs.
                if (in.available() > 0) {
                    int i = in.read(buffer, 0, 5024);
                    if (i >= 0) {
                        toFile.write(new String(buffer, 0, i));
                        continue;
                    }
                }
                // This is the only way out of the loop, so until the channel closes it keeps
                // polling every 100 ms.
                if (channel.isClosed()) {

                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception ee) {
                    ee.printStackTrace();
                    System.out.println(entity + ",Error while readingchanneloutput threadMethod " + ee.toString()
                                       + " for host-" + targetHost);
                }
            }
            // Closing flushes the buffered writer, so the file holds the full output only once
            // this line runs.
            toFile.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(entity + ",Error while reading channel output " + ex.toString() + " for host-"
                               + targetHost);
        }
    }

    /**
     * Reads every line of the log file into a list. If the file is missing or unreadable, the
     * exception is caught and an empty list is returned, which sends computeMeasures to its
     * no-output branch.
     */
    public ArrayList readDataFromLog() {
        String strLine = null;
        ArrayList outputList = new ArrayList();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(com.eg.EgInstallInfo.getInstallDir()
                                                                                             + "/agent/logs/" + reportingName + "_ANLBCacheTestLog")));
            while ((strLine = in.readLine()) != null) {
                outputList.add(strLine);
            }
            in.close();
        } catch (Exception ee) {
            ee.printStackTrace();
            System.out.println(entity + ",Exception occur in readDataFromLog " + ee.toString() + ",for host-"
                               + targetHost);
        }
        return outputList;
    }

    /**
     * Writes each command to the shell's input. Because println is given text that already ends in
     * "\n", each command is followed by an extra empty line. For "en", the command is printed
     * first and then the enable password on its own line, and a final "exit" followed by flush
     * lets the remote shell end so the reader can stop.
     */
    private void sendCommands(ChannelShell channel, ArrayList commandList) {
        try {
            PrintStream ps = new PrintStream(channel.getOutputStream());
            for (int i = 0; i < commandList.size(); i++) {
                String command = (String) commandList.get(i);
                if (command.trim().equals("en")) {
                    ps.print(command + "\n");
                    ps.println(enPassword + "\n");
                } else {
                    ps.println(command + "\n");
                }
            }

            ps.println("exit");
            ps.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(entity + ",Error while sending commands: " + ex.toString() + ",for host-" + targetHost);
        }
    }

    /**
     * Reuses the field's channel while it is still connected, and otherwise opens a new shell
     * channel on the current session. If opening or connecting fails, the error is printed and the
     * field is returned as it stands, which may be null or not connected.
     */
    private ChannelShell getChannel() {
        try {
            if (cacheChannel == null || !cacheChannel.isConnected()) {
                try {
                    cacheChannel = (ChannelShell) (getSession().openChannel("shell"));
                    // Off pseudo terminal
                    cacheChannel.setPty(false);
                    cacheChannel.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(entity + ",Error while opening channel: " + e.toString() + "for host-"
                                       + targetHost);
                }
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
            System.out.println(entity + ",Exception occur in channel creation," + ex1.toString() + ",for host-"
                               + targetHost);
        }
        return cacheChannel;
    }

    /**
     * Reuses the field's session while it is connected, and otherwise calls connect, which also
     * stores the new session in the field.
     */
    private Session getSession() {
        try {
            if (session == null || !session.isConnected()) {
                session = connect(targetHost, userName, password);
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
            System.out.println(entity + ",Exception occur in session creation" + ex1.toString() + "for Host-"
                               + targetHost);
        }
        return session;
    }

    /**
     * Creates a JSch session for the configured port and the given credentials, with host key
     * checking set to "no" so an unknown host key does not stop the connect. On failure it returns
     * whatever session holds, which is then not connected, so getSession tries again on the next
     * run.
     */
    private Session connect(String hostname, String username, String password) {
        JSch jsch = new JSch();
        try {
            // This assigns the field directly, so a session that fails to connect stays stored and
            // is replaced on the next call.
            session = jsch.getSession(username, hostname, port); // configured SSH port number
            java.util.Properties config = new java.util.Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            session.setPassword(password);
            System.out.println("Connecting SSH to " + hostname + " - Please wait for few seconds... ");
            session.connect();
            System.out.println("Connected!");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("An error occurred while connecting to " + hostname + ": " + e.toString());
        }
        return session;
    }

    /**
     * Builds the test from the command-line arguments and runs a single cycle with an empty
     * parameter table. One cycle has no baseline, so the five deltas come out as -5.
     */
    public static void main(String[] args) {
        ANLBCacheTest obj = new ANLBCacheTest(args);
        try {
            Hashtable h = new Hashtable();
            obj.computeMeasures(h);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception occur in the main method of ANLBCacheTest:" + e.toString());
        }
    }

}
