/*
 * Runs one storage command that lists SAS ports, parses its key=value output into one health
 * measure per port name, and reports each through addNewMeasure. Control runs from computeMeasures
 * to debugComputeMeasures to collectMeasures. A record is closed by the next id line, not by a
 * name line. Each record is stored as a two-element list, measure then detail line, and the list
 * is split when reporting: the measure goes to addNewMeasure, and the detail goes into vnxESASDDHT
 * when the measure is above zero. VNXeSASTest_DD reads that map; freeTest swaps in an empty one.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class VNXeSASTest extends VNXeBase {

    /**
     * Keyed by port name; each value is a one-element list with the fieldSep-joined id, sp,
     * connector type and health details. It is only added to, so old entries last until freeTest.
     */
    public Hashtable vnxESASDDHT = new Hashtable();

    /**
     * The split loop copies this many leading elements as measures and reads the detail string at
     * index 1. Raising the count to 2 would copy the detail string into the measure list.
     */
    private static final int VNXE_SAS_MEASURE_COUNT = 1;

    public VNXeSASTest(String args[]) {
        super(args);
        
        // Runs after the VNXeBase constructor has handled the arguments.
        setMeasureCount(VNXE_SAS_MEASURE_COUNT);
        
    }

    public void freeTest() {
        // Drops every stored detail line from earlier runs.
        vnxESASDDHT = new Hashtable();
    }

    @Override
    public void computeMeasures(Hashtable params) {
        // With dbg false the measures are reported.
        debugComputeMeasures(params, false);
    }

    /**
     * With dbg true nothing is reported, but vnxESASDDHT is still filled.
     */
    public void debugComputeMeasures(Hashtable params, boolean dbg) {
        // params is passed as htGlobalData and is not read.
        collectMeasures(params, spaIP, dbg);
    }

    public void collectMeasures(Hashtable htGlobalData, String spa, boolean dbg) {
        try {
            ArrayList oa = null;
            String cmd = null;
            int index = 0;
            Hashtable htMeasures1 = null;
            Iterator itr = null;
            // The command is looked up under "SAS" in the table for the matching version, compared
            // without regard to case.
            if (vnxeVersion.equalsIgnoreCase("1600")) {
                cmd = (String) VNXE_1600_CMDS.get("SAS");
            } else if (vnxeVersion.equalsIgnoreCase("3200")) {
                cmd = (String) VNXE_3200_CMDS.get("SAS");
            }
           
            String commandStr = cmdPath + " " + cmd;
            if (debug)
                printOut(cmdPathDebug + " " + cmd);

            Hashtable healthStateMesure = new Hashtable();

            // execute the commands
            ArrayList outputArrayList = egu.getExecOutputLines(commandStr,
                    tmp_timeout, commandStr, "UTF-16");

            // With fewer than two elements (stdout at 0, stderr at 1) the method returns without
            // reporting even default values.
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

                // Stderr lines are logged but parsing of stdout still goes on.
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
                    // Empty stdout returns at once without default measures.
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
                    String healthDetails = null;
                    // Holds the id of the record being built, while id already holds the newest id
                    // line, so a closed record's detail uses prevId.
                    String prevId = null;
                    String connectorType = null;
                    double measure = 0.0;
                    double finalMeasure = -5.0;
                    int measure_count = opArrayStdList.size();
                    ArrayList measureArrayList = null;

                    // Fields are not reset between records. Example: "ID = p0", "Name = A",
                    // "Health State = x", "ID = p1" stores p0's record under "A" when the second
                    // id line is read, and prevId becomes p1.
                    for (int i = 0; i < measure_count; i++) {
                        outputLine = (String) opArrayStdList.get(i);
                        if (outputLine != null
                                && outputLine.trim().length() != 0) {
                            outputLine = outputLine.trim();
                            String tempOutputLine = outputLine.toLowerCase();
                            printOut("OutputLine-------> :" + outputLine, debug);
                            printOut("OutputTmpLine-------> :" + tempOutputLine,
                                    debug);

                            // These error prefixes return from the whole method, so records
                            // already parsed are never reported.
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
                            } else if (isIdLine(tempOutputLine)) {
                                // a new id line closes the previous port's record
                                id = getTokens(outputLine, "=");
                                // The first id line only starts the first record.
                                if (prevId == null || prevId.trim().length() == 0) {
                                    prevId = id;
                                } else {
                                    // Detail field order is id, sp, connector type, health
                                    // details.
                                    String tempStr = prevId + fieldSep + spid
                                            + fieldSep + connectorType
                                            + fieldSep + healthDetails;
                                    // The measure comes from the health state of the record being
                                    // closed.
                                    measure = checkState(healthState);
                                    measureArrayList = new ArrayList();
                                    measureArrayList.add(new Double(measure));
                                    // Index 1 carries the detail line, which the reporting loop
                                    // separates out.
                                    measureArrayList.add(tempStr);

                                    // A name seen twice replaces the earlier record, because
                                    // Hashtable.put overwrites.
                                    if (sn != null && sn.trim().length() > 0
                                            && !sn.equalsIgnoreCase("-5"))
                                        healthStateMesure.put(sn,
                                                measureArrayList);

                                    prevId = id;
                                }

                            } // end of else if id
                            // check here for the health state
                            if (tempOutputLine.startsWith("health state")) {
                                healthState = getTokens(outputLine, "=");

                            }// end of if health state

                            // The name belongs to the current record, so it has to come after that
                            // record's id line and before the next one.
                            if (tempOutputLine.startsWith("name")) {
                                sn = getTokens(outputLine, "=");
                                if (sn.equals("-5"))
                                    sn = "-";
                            }// end of if name

                            if (tempOutputLine.startsWith("health details")) {
                                healthDetails = getTokens(outputLine, "=");
                                if (healthDetails.equals("-5"))
                                    healthDetails = "-";

                            }// end of if health details
                            if (tempOutputLine.startsWith("connector type")) {
                                connectorType = getTokens(outputLine, "=");
                                if (connectorType.equals("-5"))
                                    connectorType = "-";

                            }// end of if connector type
                            // Lines starting with "speed" are excluded so they do not overwrite
                            // the sp value.
                            if (tempOutputLine.startsWith("sp")
                                    && !(tempOutputLine.startsWith("speed"))) {
                                spid = getTokens(outputLine, "=");
                                if (spid.equals("-5"))
                                    spid = "-";

                            }// end of if sp

                        } // end of if

                    } // end of for

                    // The last record is closed here. After any id line, id equals prevId here.
                    String tempStr = id + fieldSep + spid + fieldSep
                            + connectorType + fieldSep + healthDetails;
                    measure = checkState(healthState);
                    measureArrayList = new ArrayList();
                    measureArrayList.add(new Double(measure));
                    measureArrayList.add(tempStr);

                    // If no name line was seen, nothing is stored and the default branch reports
                    // -5.0.
                    if (sn != null && sn.trim().length() > 0
                            && !sn.equalsIgnoreCase("-5"))
                        healthStateMesure.put(sn, measureArrayList);

                }// end of if

            }// end of else out list
            printOut("VNXE SAS hashtable before adding measure : "
                    + healthStateMesure, debug);
            // Hashtable key order is not defined, so ports are reported in no fixed order.
            if (healthStateMesure != null && !healthStateMesure.isEmpty()
                    && healthStateMesure.size() > 0) {
                for (Enumeration e = healthStateMesure.keys(); e != null
                        && e.hasMoreElements();) {
                    String tmpCpuName = (String) e.nextElement();
                    ArrayList measureArrayList = null;
                    measureArrayList = (ArrayList) healthStateMesure
                            .get(tmpCpuName);

                    ArrayList onlyMeasureList = new ArrayList();
                    ArrayList onlyDdList = new ArrayList();
                    for (index = 0; index < VNXE_SAS_MEASURE_COUNT; index++)
                        onlyMeasureList.add(measureArrayList.get(index));
                    // The detail line stays apart from the measures so that it never reaches
                    // addNewMeasure.
                    onlyDdList.add(measureArrayList.get(1));

                    // Only ports with a positive measure keep a drilldown entry.
                    if (((Double)onlyMeasureList.get(0)).doubleValue()>0)
                    vnxESASDDHT.put(tmpCpuName, onlyDdList);

                    printOut("Info   " + tmpCpuName + "measureList   "
                            + onlyMeasureList, debug);
                    printOut("ddInfo " + tmpCpuName + "ddmeasureArrayList "
                            + onlyDdList, debug);
                    // Each port is reported under its name with only its measure values.
                    if (!dbg)
                        addNewMeasure(tmpCpuName, onlyMeasureList); 
                }// end of for
            } else {
                // With nothing parsed, one -5.0 per measure is reported without a name.
                ArrayList measureList = new ArrayList();
                for (index = 0; index < VNXE_SAS_MEASURE_COUNT; index++)
                    measureList.add(new Double(-5.0));
                if (!dbg)
                    addNewMeasure(measureList);
                printOut("Error : Measurelist value is empty.So adding default values");
                putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
            }

        } catch (Exception ex) {
            // Any exception ends the run; measures already reported stay.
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
        VNXeSASTest dd = null;
        dd = new VNXeSASTest(arg);
        dd.computeMeasures(new Hashtable());
    }

}
