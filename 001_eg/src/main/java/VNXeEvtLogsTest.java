/*
 * Counts recent storage-system events at three severities and keeps their details for the matching
 * detail-row class. collectMeasures gets a start and end time from timeConvertion, builds one
 * event-listing command per severity for the model named in vnxeVersion, runs each through egu,
 * and parses the text output into one fieldSep-joined record per message id. The record lists go
 * into the three public fields read by VNXeEvtLogsTest_DD, and the per-severity counts go to
 * addNewMeasure in critical, error, warning order. freeTest resets the lists, and computeMeasures
 * is the normal entry, running the collection with debug off.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeEvtLogsTest extends VNXeBase {

    /**
     * Three measures, one per severity, matching the three commands and the three -5 defaults
     * written when no command runs.
     */
    private static final int VNXE_EVENTSLOGS_MEASURE_COUNT = 3;
    /**
     * Each list holds strings of nine fields joined by fieldSep: message id, description, time,
     * node, process, category, account, component, product.
     */
    public ArrayList vnxEEvntLogsCriticalDDList = new ArrayList();
    public ArrayList vnxEEvntLogsErrorDDList = new ArrayList();
    public ArrayList vnxEEvntLogsWarningDDList = new ArrayList();
    private ArrayList vnxESysTimeList = new ArrayList();

    public VNXeEvtLogsTest(String[] args) {
        super(args);
        setMeasureCount(VNXE_EVENTSLOGS_MEASURE_COUNT);
    }

    /**
     * collectMeasures only overwrites a list when its severity has events, so without this reset a
     * list from an earlier run stays visible to the detail-row class.
     */
    public void freeTest() {
        this.vnxEEvntLogsCriticalDDList = new ArrayList();
        this.vnxEEvntLogsErrorDDList = new ArrayList();
        this.vnxEEvntLogsWarningDDList = new ArrayList();
    }

    public void computeMeasures(Hashtable params) {
        debugComputeMeasures(params, false);
    }

    /**
     * Runs collection against the inherited spaIP; with debug true, the counts are printed but
     * never passed to addNewMeasure.
     */
    public void debugComputeMeasures(Hashtable params, boolean debug) {
        collectMeasures(params, spaIP, debug);
    }

    public void collectMeasures(Hashtable measureHT, String spaIP1, boolean isDebug) {
        try {
            String[] cmd = null;
            ArrayList timequery = new ArrayList();
            String currentTime = null;
            String endTime = null;
            String startTime = null;
            String currentHour = null;
            String currentDate = null;
            String currentEndHour = null;


            // timeConvertion must return exactly two strings, start then end time. Anything else
            // logs an error and returns without adding any measure, not even the -5 defaults.
            ArrayList convTime = timeConvertion();
            if (convTime == null || convTime.isEmpty() || convTime.size() != 2) {
                ArrayList errorMessages = new ArrayList();
                printOut("Error in getting time in vnxe " + errorMessages);
                putErrorMessageToLogfile("Error in getting time in vnxe " + errorMessages);
                return;
            }
            startTime = (String) convTime.get(0);
            endTime = (String) convTime.get(1);
            ArrayList eventscmds = new ArrayList();
            printOut("vnxeVersion " + vnxeVersion);
            // Only the 1600 and 3200 models get commands. For any other value, eventscmds stays
            // empty, the loop is skipped, and the three -5 defaults are added below.
            if (vnxeVersion.equalsIgnoreCase("1600")) {
                // The -limit 30 option asks the command for at most 30 detailed events in the
                // window, which caps the count reported for each severity.
                eventscmds.add(VNXE_1600_CMDS.get("eventCritical") + " -fromTime '" + startTime + "' -toTime '" + endTime + "' -severity critical" + " -limit 30 -detail");
                eventscmds.add(VNXE_1600_CMDS.get("eventError") + " -fromTime '" + startTime + "' -toTime '" + endTime + "' -severity error" + " -limit 30 -detail");
                eventscmds.add(VNXE_1600_CMDS.get("eventWarning") + " -fromTime '" + startTime + "' -toTime '" + endTime + "' -severity warning" + " -limit 30 -detail");
            } else if (vnxeVersion.equalsIgnoreCase("3200")) {
                eventscmds.add(VNXE_3200_CMDS.get("eventCritical") + " -fromTime '" + startTime + "' -toTime '" + endTime + "' -severity critical" + " -limit 30 -detail");
                eventscmds.add(VNXE_3200_CMDS.get("eventError") + " -fromTime '" + startTime + "' -toTime '" + endTime + "' -severity error" + " -limit 30 -detail");
                eventscmds.add(VNXE_3200_CMDS.get("eventWarning") + " -fromTime '" + startTime + "' -toTime '" + endTime + "' -severity warning" + " -limit 30 -detail");
            }

            // Collects one Double per command whose output was parsed, so index 0 is critical, 1
            // is error and 2 is warning.
            ArrayList MeasureList = new ArrayList();
            for (int i = 0; i < eventscmds.size(); i++) {
                String command = cmdPath + " " + (String) eventscmds.get(i);
                // The inherited debug flag, not the isDebug parameter, decides whether the debug
                // command path is printed.
                if (debug) {
                    printOut(cmdPathDebug + " " + (String) eventscmds.get(i));
                }
                // Output is decoded as UTF-16. The result is used as a pair of lists, standard
                // output lines first and error lines second.
                ArrayList outarraylist = egu.getExecOutputLines(command, tmp_timeout, command, "UTF-16");
                // A missing or short result aborts the whole run, so counts already gathered for
                // earlier severities are dropped.
                if (outarraylist == null || outarraylist.isEmpty() || outarraylist.size() < 2) {
                    printOut("Error " + " outarraylist value is null");
                    putErrorMessageToLogfile("Error " + " outarraylist value is null");
                    return;
                }
                ArrayList outputline = (ArrayList) outarraylist.get(0);
                ArrayList errorline = (ArrayList) outarraylist.get(1);
                // Error lines are only logged; parsing still continues on whatever standard output
                // came back.
                if (errorline != null && !errorline.isEmpty() && errorline.size() > 0) {
                    printOut("[Error] OutputArrayList " + "error line " + errorline + " OutputArrayList lines " + outputline, debug);
                    putErrorMessageToLogfile("[Error] OutputArrayList " + "error line " + errorline + " OutputArrayList lines " + outputline);
                    printOut("Error in " + "execute commands", debug);
                    putErrorMessageToLogfile("Error in " + "execute commands");
                }
                // Empty standard output also ends the run without any measures.
                if (outputline == null || outputline.isEmpty() || outputline.size() == 0) {
                    printOut("[Error] OutputArrayList " + "error line " + errorline + " OutputArrayList lines " + outputline, debug);
                    putErrorMessageToLogfile("[Error] OutputArrayList " + "error line " + errorline + " OutputArrayList lines " + outputline);
                    printOut("Error in " + "execute commands " + "output null", debug);
                    putErrorMessageToLogfile("Error in " + "execute commands " + "output null");
                    return;
                }
                if (outputline != null && !outputline.isEmpty() && outputline.size() > 0) {
                    String messageID = null;
                    String oldmessageID = null;
                    String description = null;
                    String severity = null;
                    String time = null;
                    String node = null;
                    String process = null;
                    String category = null;
                    String account = null;
                    String component = null;
                    String product = null;
                    ArrayList templist = new ArrayList();
                    int index = outputline.size();
                    String tmp = null;
                    // Each non-blank line is matched on its lowercase copy, while values are read
                    // from the trimmed original, so their case is kept.
                    for (int ii = 0; ii < index; ii++) {
                        String resLine = (String) outputline.get(ii);
                        if (resLine == null || resLine.trim().length() == 0) {
                            continue;
                        }
                        tmp = resLine.trim().toLowerCase();
                        resLine = resLine.trim();
                        printOut("OutputLine-------> :" + resLine, debug);
                        printOut("OutputTmpLine-------> :" + tmp, debug);
                        // An unable-to-connect line is only logged; the three checks below end the
                        // run with no measures.
                        if (tmp.startsWith("the system was unable to connect to the storage server")) {
                            printOut(resLine);
                            putErrorMessageToLogfile(resLine);
                        }
                        if (tmp.startsWith("you do not have access to perform the requested operation")) {
                            printOut("Error in Connection either user/pass incorrect : " + resLine);
                            putErrorMessageToLogfile("Error in Connection either user/pass incorrect : " + resLine);
                            return;
                        }
                        if (tmp.startsWith("internal error on server side")) {
                            printOut("Error Internal error on server side : " + resLine);
                            putErrorMessageToLogfile("Error Internal error on server side : " + resLine);
                            return;
                        }
                        if (tmp.startsWith("remote server is not available")) {
                            printOut("Error Remote server is not available : " + resLine);
                            putErrorMessageToLogfile("Error Remote server is not available : " + resLine);
                            return;
                        }
                        // a new message id closes the previous event record
                        if (tmp.indexOf("message id") > -1) {
                            messageID = getTokens(resLine, "=");
                            // The first id only primes oldmessageID. From the second id on, the
                            // fields gathered so far are stored under the previous id, but only if
                            // the new id is non-empty. Fields are not cleared between events, so
                            // an event lacking a field reuses the prior event's value.
                            if (oldmessageID != null && oldmessageID.trim().length() != 0) {
                                String tmpline = oldmessageID + fieldSep + description + fieldSep + time + fieldSep + node + fieldSep + process + fieldSep + category + fieldSep + account + fieldSep + component + fieldSep + product;
                                if (messageID != null && messageID.trim().length() > 0) {
                                    templist.add(new String(tmpline));
                                }
                                oldmessageID = messageID;
                            } else {
                                oldmessageID = messageID;
                            }
                        }
                        if (tmp.startsWith("description")) {
                            description = getTokens(resLine, "=");
                            // A value of -5 is shown as a dash, and the same substitution applies
                            // to every field below. If getTokens returns null, equalsIgnoreCase
                            // throws and the outer catch ends the run.
                            if (description.equalsIgnoreCase("-5")) {
                                description = "-";
                            }
                        }
                        // Severity is read but not written into the record string.
                        if (tmp.startsWith("severity")) {
                            severity = getTokens(resLine, "=");
                            if (severity.equalsIgnoreCase("-5")) {
                                severity = "-";
                            }
                        }
                        if (tmp.startsWith("time")) {
                            time = getTokens(resLine, "=");
                            if (time.equalsIgnoreCase("-5")) {
                                time = "-";
                            }
                        }
                        if (tmp.startsWith("node")) {
                            node = getTokens(resLine, "=");
                            if (node.equalsIgnoreCase("-5")) {
                                node = "-";
                            }
                        }
                        if (tmp.startsWith("process")) {
                            process = getTokens(resLine, "=");
                            if (process.equalsIgnoreCase("-5")) {
                                process = "-";
                            }
                        }
                        if (tmp.startsWith("category")) {
                            category = getTokens(resLine, "=");
                            if (category.equalsIgnoreCase("-5")) {
                                category = "-";
                            }
                        }
                        if (tmp.startsWith("account")) {
                            account = getTokens(resLine, "=");
                            if (account.equalsIgnoreCase("-5")) {
                                account = "-";
                            }
                        }
                        if (tmp.startsWith("component")) {
                            component = getTokens(resLine, "=");
                            if (component.equalsIgnoreCase("-5")) {
                                component = "-";
                            }
                        }
                        if (tmp.startsWith("product")) {
                            product = getTokens(resLine, "=");
                            if (product.equalsIgnoreCase("-5")) {
                                product = "-";
                            }
                        }
                    }
                    // Closes the last event, which no later id line triggered. For output with ids
                    // A then B, the B line stores A's record and this line stores B's, giving a
                    // count of 2; with no id line at all, the count is 0.
                    String tmpline = messageID + fieldSep + description + fieldSep + time + fieldSep + node + fieldSep + process + fieldSep + category + fieldSep + account + fieldSep + component + fieldSep + product;
                    if (messageID != null && messageID.trim().length() > 0) {
                        templist.add(new String(tmpline));
                    }
                    int msgsize = templist.size();
                    // A severity with zero events leaves its previous list in place rather than
                    // storing an empty one.
                    if (i == 0 && msgsize > 0) {
                        this.vnxEEvntLogsCriticalDDList = templist;
                    }
                    if (i == 1 && msgsize > 0) {
                        this.vnxEEvntLogsErrorDDList = templist;
                    }
                    if (i == 2 && msgsize > 0) {
                        this.vnxEEvntLogsWarningDDList = templist;
                    }
                    // The count is added even when it is zero, which keeps the three positions
                    // aligned.
                    MeasureList.add(new Double(msgsize));
                }
            }
            // The loop only finishes when every command was parsed, so a non-empty list here
            // always holds three counts.
            if (MeasureList != null && !MeasureList.isEmpty() && MeasureList.size() > 0) {
                printOut("MeasureList " + MeasureList);
                if (!isDebug) {
                    addNewMeasure(MeasureList);
                }
                return;
            }
            MeasureList = new ArrayList();
            // Writes -5 for each of the three measures; this path is reached only when no command
            // matched the model.
            for (int g = 0; g < VNXE_EVENTSLOGS_MEASURE_COUNT; g++) {
                MeasureList.add(new Double(-5));
            }
            if (!isDebug) {
                addNewMeasure(MeasureList);
            }
            printOut("Error : " + "Measurelist value is empty.So adding default values");
            putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
        } catch (Exception e) {
            printOut("Error in adding measure");
            putErrorMessageToLogfile("Error in adding measure");
            e.printStackTrace();
        }
    }

    /**
     * Runs one collection from the command line, with the arguments handed to the VNXeBase
     * constructor and an empty parameter table.
     */
    public static void main(String[] args) {
        VNXeEvtLogsTest eltest = new VNXeEvtLogsTest(args);
        eltest.computeMeasures(new Hashtable());
    }
}
