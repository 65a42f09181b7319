/*
 * Runs one storage command that lists power supplies, turns its key=value output into one health
 * measure per power supply, and reports each measure through addNewMeasure. Control runs from
 * computeMeasures to debugComputeMeasures to collectMeasures, which does all the work. Output
 * lines are grouped into records: fields collect line by line, and each new "name" line closes the
 * record before it. For every record whose measure is above zero, a detail line is kept in
 * vnxePowerDDHT, the map that VNXePowerTest_DD reads by field name after a run. freeTest swaps in
 * an empty map.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class VNXePowerTest extends VNXeBase {

    /**
     * One value is reported per power supply; the same count sizes the list of default values sent
     * when nothing is parsed.
     */
    private static final int VNXE_POWER_MEASURE_COUNT = 1;

    /**
     * Keyed by power supply name; each value is a one-element list holding the fieldSep-joined
     * detail line. Only supplies whose measure is above zero get an entry. collectMeasures only
     * puts and never removes, so entries from earlier runs stay until freeTest replaces the map.
     */
    public Hashtable vnxePowerDDHT = new Hashtable();

    public VNXePowerTest(String args[]) {
        super(args);
        // Runs after the VNXeBase constructor has handled the arguments.
        setMeasureCount(VNXE_POWER_MEASURE_COUNT);
    }

    public void freeTest() {
        // Drops every stored detail line, so a supply missing from the next run no longer has one.
        vnxePowerDDHT = new Hashtable();
    }

    @Override
    public void computeMeasures(Hashtable params) {
        // With dbg false the parsed measures are actually handed to addNewMeasure.
        debugComputeMeasures(params, false);
    }

    /**
     * With dbg true the output is parsed and logged and vnxePowerDDHT is still filled, but no
     * measure is reported.
     */
    public void debugComputeMeasures(Hashtable params, boolean dbg) {
       // params arrives as htGlobalData, and collectMeasures does not read it; spaIP is inherited
       // from VNXeBase.
       collectMeasures(params, spaIP, dbg);
    }

    public void collectMeasures(Hashtable htGlobalData, String spa, boolean dbg) {
        try {
            ArrayList oa = null;
            String cmd = null;
            int index = 0;
            Hashtable htMeasures1 = null;
            Iterator itr = null;
            // The command is looked up under "powerSupply" in the command table for the matching
            // version; the version is compared without regard to case.
            if (vnxeVersion.equalsIgnoreCase("1600")) {
                cmd = (String) VNXE_1600_CMDS.get("powerSupply");
            } else if (vnxeVersion.equalsIgnoreCase("3200")) {
                cmd = (String) VNXE_3200_CMDS.get("powerSupply");
            }

            String commandStr = cmdPath + " " + cmd;
            if (debug)
                printOut(cmdPathDebug + " " + cmd);

            Hashtable healthStateMesure = new Hashtable();

            // execute the commands
            ArrayList outputArrayList = egu.getExecOutputLines(commandStr, tmp_timeout, commandStr, "UTF-16");

            // getExecOutputLines is used as returning stdout lines at index 0 and stderr lines at
            // index 1. With fewer than two elements the method returns before the default branch,
            // so no measure at all is reported for this run.
            if (outputArrayList == null || outputArrayList.isEmpty()
                    || outputArrayList.size() < 2) {
                printOut("Error  outarraylist value is null");
                putErrorMessageToLogfile("Error  outarraylist value is null");
                return;
            } else {
                // get the standard output of data
                ArrayList opArrayStdList = (ArrayList) outputArrayList.get(0);
                // get the standard error data
                ArrayList opArrayErrList = (ArrayList) outputArrayList.get(1);

                // Stderr output is logged but does not stop the run; parsing still goes on with
                // whatever stdout holds.
                if (opArrayErrList != null && !opArrayErrList.isEmpty()
                        && opArrayErrList.size() > 0) {
                    printOut("[Error] OutputArrayList error line "
                            + opArrayErrList + " OutputArrayList lines "
                            + opArrayStdList, debug);
                    putErrorMessageToLogfile("[Error] OutputArrayList error line "
                            + opArrayErrList + " OutputArrayList lines "
                            + opArrayStdList);
                    printOut("Error in execute commands", debug);
                    putErrorMessageToLogfile("Error in execute commands");
                } else if (opArrayStdList == null || opArrayStdList.isEmpty()
                        || opArrayStdList.size() == 0) {
                    // Empty stdout also returns at once, again without default measures.
                    printOut("[Error] OutputArrayList error line "
                            + opArrayErrList + " OutputArrayList lines "
                            + opArrayStdList, debug);
                    putErrorMessageToLogfile("[Error] OutputArrayList error line "
                            + opArrayErrList + " OutputArrayList lines "
                            + opArrayStdList);
                    printOut("Error in execute commands output null", debug);
                    putErrorMessageToLogfile("Error in execute commands output null");
                    return;
                }

                if (opArrayStdList != null && !opArrayStdList.isEmpty()
                        && opArrayStdList.size() > 0) {
                    String outputLine = null;
                    String healthState = null;
                    String sn = null;
                    String id = null;
                    String spid = null;
                    String slotNumber = null;
                    String healthDetails = null;
                    String manufacturer = null;
                    String model = null;
                    String serialNum = null;
                    double measure = 0.0;
                    double finalMeasure = -5.0;
                    // This is the number of output lines, not the number of measures.
                    int measure_count = opArrayStdList.size();
                    ArrayList measureArrayList = null;

                    // Fields are not reset between records, so a field missing from one record
                    // keeps the value from the record before it. Example: "Name = PS A", "Health
                    // State = x", "Name = PS B" stores PS A's measure when the second name line is
                    // read, and sn becomes "PS B".
                    for (int i = 0; i < measure_count; i++) {
                        outputLine = (String) opArrayStdList.get(i);
                        if (outputLine != null
                                && outputLine.trim().length() != 0) {
                            outputLine = outputLine.trim();
                            String tempOutputLine = outputLine.toLowerCase();
                            printOut("OutputLine-------> :" + outputLine, debug);
                            printOut("OutputTmpLine-------> :" + tempOutputLine,
                                    debug);

                            // Each of these known error prefixes returns from the whole method, so
                            // records parsed before the error are never reported.
                            if (tempOutputLine.startsWith("the system was unable to connect to the storage server")) {
                                printOut(outputLine);
                                putErrorMessageToLogfile(outputLine);
                                return;
                            } else if (tempOutputLine.startsWith("you do not have access to perform the requested operation")) {
                                printOut("Error in Connection either user/pass incorrect : "
                                        + outputLine);
                                putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "
                                        + outputLine);
                                return;
                            } else if (tempOutputLine.startsWith("internal error on server side")) {
                                printOut("Error Internal error on server side : "
                                        + outputLine);
                                putErrorMessageToLogfile("Error Internal error on server side : "
                                        + outputLine);
                                return;
                            } else if (tempOutputLine.startsWith("remote server is not available")) {
                                printOut("Error Remote server is not available : "
                                        + outputLine);
                                putErrorMessageToLogfile("Error Remote server is not available : "
                                        + outputLine);
                                return;
                            } else if (tempOutputLine.startsWith("name")) {
                                // The getTokens result for "=" becomes the name; the first name
                                // line only starts the first record.
                                String yieldLossVal = getTokens(outputLine, "=");
                                if (sn == null || sn.trim().length() == 0) {
                                    sn = yieldLossVal;
                                } else {
                                    // The health state read for the record being closed gives its
                                    // measure; each record gets a new list because the map keeps a
                                    // reference to it.
                                    measure = checkState(healthState);
                                    measureArrayList = new ArrayList();
                                    measureArrayList.add(new Double(measure));

                                    if (sn != null
                                            && sn.trim().length() > 0) {
                                        healthStateMesure.put(sn,
                                                measureArrayList);
                                    }
                                    // Only supplies with a measure above zero get a detail line
                                    // for drilldown.
                                    if (measure > 0.0) {
                                        ArrayList temp = null;
                                        // The detail fields are id, sp, slot, health details,
                                        // manufacturer, model and serial number, in that order; a
                                        // field never seen joins as "null" through string
                                        // concatenation.
                                        String tempStr = id + fieldSep + spid
                                                + fieldSep + slotNumber
                                                + fieldSep + healthDetails
                                                + fieldSep + manufacturer
                                                + fieldSep + model + fieldSep
                                                + serialNum;
                                        temp = new ArrayList();
                                        temp.add(tempStr);
                                        if (sn != null
                                                && sn.trim().length() > 0
                                                && !sn.equalsIgnoreCase("-5"))
                                            vnxePowerDDHT.put(sn, temp);
                                    }
                                    // The new name starts the next record.
                                    sn = yieldLossVal;
                                }

                            } // end of else if name
                            // check here for the health state
                            if (tempOutputLine.indexOf("health state") > -1) {
                                healthState = getTokens(outputLine, "=");
                                    if (healthState.equalsIgnoreCase("-5")) healthState = "-";
                             }
                            // check id
                            if (isIdLine(tempOutputLine)) {
                                id = getTokens(outputLine, "=");
                                    if (id.equalsIgnoreCase("-5")) id = "-";
                            }
                            // check spid
                            if ((tempOutputLine.startsWith("sp"))) {
                                spid = getTokens(outputLine, "=");
                                    if (spid.equalsIgnoreCase("-5")) spid = "-";
                            }
                            // check slotNumber
                            if ((tempOutputLine.startsWith("slot"))) {
                                slotNumber = getTokens(outputLine, "=");
                                    if (slotNumber.equalsIgnoreCase("-5")) slotNumber = "-";
                            }
                            // check healthDetails
                            if (tempOutputLine
                                    .startsWith("health details")) {
                                healthDetails = getTokens(outputLine, "=");
                                    if (healthDetails.equalsIgnoreCase("-5")) healthDetails = "-";
                            }
                            // check manufacturer
                            if (tempOutputLine.startsWith("manufacturer")) {
                                manufacturer = getTokens(outputLine, "=");
                                    if (manufacturer.equalsIgnoreCase("-5")) manufacturer = "-";
                            }
                            // check model
                            if (tempOutputLine.startsWith("model")) {
                                model = getTokens(outputLine, "=");
                                    if (model.equalsIgnoreCase("-5")) model = "-";
                            }
                            // check serialNum
                            if (tempOutputLine.startsWith("serial number")) {
                                serialNum = getTokens(outputLine, "=");
                                    if (serialNum.equalsIgnoreCase("-5")) serialNum = "-";
                            }

                        } // end of if

                    } // end of for

                    // The last record has no following name line, so it is closed here. If no name
                    // line was ever seen, sn stays null and nothing is stored, which leads to the
                    // default branch below.
                    measure = checkState(healthState);
                    measureArrayList = new ArrayList();
                    measureArrayList.add(new Double(measure));

                    // The same name seen twice replaces the earlier measure, because Hashtable.put
                    // overwrites.
                    if (sn != null && sn.trim().length() > 0
                            && !sn.equalsIgnoreCase("-5"))
                        healthStateMesure.put(sn, measureArrayList);

                    if (measure > 0.0) {
                        ArrayList temp = null;
                        String tempStr = id + fieldSep + spid + fieldSep
                                + slotNumber + fieldSep + healthDetails
                                + fieldSep + manufacturer + fieldSep + model
                                + fieldSep + serialNum;
                        temp = new ArrayList();
                        temp.add(tempStr);
                        if (sn != null && sn.trim().length() > 0)
                            vnxePowerDDHT.put(sn, temp);
                    }
                }// end of if
            }// end of else out list
            // Reached after parsing whenever no early return was taken.
            printOut("VNXE power Hashtable before adding measure "
                    + healthStateMesure, debug);

            if (healthStateMesure != null && !healthStateMesure.isEmpty()
                    && healthStateMesure.size() > 0) {
                // Hashtable key order is not defined, so supplies are reported in no fixed order.
                for (Enumeration e = healthStateMesure.keys(); e != null
                        && e.hasMoreElements();) {
                    String tmpCpuName = (String) e.nextElement();
                    ArrayList measureArrayList = null;
                    measureArrayList = (ArrayList) healthStateMesure
                            .get(tmpCpuName);
                    printOut("info " + tmpCpuName + " measureArrayList "
                            + measureArrayList, debug);
                    // Each supply is reported under its own name with its one-value list.
                    if (!dbg)
                        addNewMeasure(tmpCpuName, measureArrayList);

                }// end of for
            } else {

                // With nothing parsed, one value of -5.0 per measure is reported without a name.
                ArrayList measureList = new ArrayList();
                for (index = 0; index < VNXE_POWER_MEASURE_COUNT; index++)
                    measureList.add(new Double(-5.0));

                if (!dbg)
                    addNewMeasure(measureList);

                printOut("Error : Measurelist value is empty.So adding default values");
                putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
            }

        } catch (Exception ex) {
            // Any exception ends the run; measures already passed to addNewMeasure stay reported.
            printOut("Error in adding measure");
            putErrorMessageToLogfile("Error in adding measure");
            ex.printStackTrace();
        }

    }

    /**
     * Runs one collection with an empty parameter map; the arguments go to the VNXeBase
     * constructor.
     */
    public static void main(String arg[]) {
        VNXePowerTest dd = null;
        dd = new VNXePowerTest(arg);
        dd.computeMeasures(new Hashtable());
    }

}
