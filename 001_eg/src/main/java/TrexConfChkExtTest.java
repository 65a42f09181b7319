/*
 * Runs the configuration consistency check for indexes on an external location and turns its
 * output into three measures: indexes out of SID, indexes OK and indexes handled.
 * debugComputeMeasures resets state with initData, runs the script through execScript and rejects
 * missing output or output without a zero return code. It then scans the lines for the three
 * counts and collects the names listed after the out-of-SID count. Those names stay in
 * corruptIdxDDList, which the detailed-diagnosis class reads after the measures are added. The
 * block comment and refMeasList show the output format the parser expects.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class TrexConfChkExtTest extends TrexBase {

    String scriptStr = "check4ConfigurationConsistency.py --subcheck=check_forIdxOnExternalLocation";
    /**
     * Three -5 values sent in place of real counts when the script gives no usable output; the
     * count matches measAL.
     */
    public static final ArrayList dummyMeasList = new ArrayList();
    /**
     * The sample output as separate lines, in the same order as the block comment.
     */
    static ArrayList refMeasList;
    /* Sample Output
        [5296, 0.001] >> starting check4ConfigurationConsistency
             (at Wed Jan 13 17:37:41 2016)
        [5296, 0.001] args: ()   
        [5296, 0.001] keys: {'subcheck': 'check_forIdxOnExternalLocation'}
        ===================
        Blackberry summary:
        =================== 
        Function Call Name                        : checkForIndexesOnExternalLocation()
        Overall run time                          :  0h 00m 00s 017ms
        Time used for info_getActiveNameServers() :  0h 00m 00s 014ms
        Time used for listIndexes2()              :  0h 00m 00s 002ms 
        Time used for   generate result list      :  0h 00m 00s 001ms
        Number of Idx handled                     : 87
        Number of Idx ok                          : 81
        Number of Idx were ignored (e.g. on DB)   : 0 
        Number of Idx out of SID                  : 6
        ses:egi_800_bus1505____1
        ses:egi_800_bus1506____1
        ses:egi_800_bus1507____1
        ses:egi_800_bus1508____1
        ses:egi_800_bus1516____1
        ses:egi_800_bus1517____1
        ===================
        =================== 
        Blackberry summary: 
        ===================  
        Function Call Name                 : checkToRun() 
        Overall run time                   :  0h 00m 00s 017ms
        ===================
        >> Result:
        [['green', 
            'check_forIdxOnExternalLocation', '', 
            'All indexes are stored in the right storage location.', 
            'No action is required.', 
            0]]
        [5296, 0.018] << ending check4ConfigurationConsistency, rc = 0 (RC_TEST_OK), after 0.017 secs 
 * */
    ArrayList corruptIdxDDList = null;
    /**
     * Counts from the latest run, or -5 where a count was missing or could not be parsed.
     */
    Double numCheckedDbl = null;
    Double numOKDbl = null;
    Double numCorruptDbl = null;

    static {
        dummyMeasList.add(new Double(-5));
        dummyMeasList.add(new Double(-5));
        dummyMeasList.add(new Double(-5));
        refMeasList = new ArrayList();
        refMeasList.add("[5296, 0.001] >> starting " +
        "check4ConfigurationConsistency (at Wed Jan 13 17:37:41 2016)");
        refMeasList.add("[5296, 0.001] args: ()   ");
        refMeasList.add("[5296, 0.001] keys: {'subcheck': 'check_forIdxOnExternalLocation'}");
        refMeasList.add("===================");
        refMeasList.add("Blackberry summary:");
        refMeasList.add("=================== ");
        refMeasList.add("Function Call Name                        : checkForIndexesOnExternalLocation()");
        refMeasList.add("Overall run time                          :  0h 00m 00s 017ms");
        refMeasList.add("Time used for info_getActiveNameServers() :  0h 00m 00s 014ms");
        refMeasList.add("Time used for listIndexes2()              :  0h 00m 00s 002ms ");
        refMeasList.add("Time used for generate result list        :  0h 00m 00s 001ms");
        refMeasList.add("Number of Idx handled                     : 87");
        refMeasList.add("Number of Idx ok                          : 81");
        refMeasList.add("Number of Idx were ignored (e.g. on DB)   : 0 ");
        refMeasList.add("Number of Idx out of SID                  : 6");
        refMeasList.add("ses:egi_800_bus1505____1");
        refMeasList.add("ses:egi_800_bus1506____1");
        refMeasList.add("ses:egi_800_bus1507____1");
        refMeasList.add("ses:egi_800_bus1508____1");
        refMeasList.add("ses:egi_800_bus1516____1");
        refMeasList.add("ses:egi_800_bus1517____1");
        refMeasList.add("===================");
        refMeasList.add("=================== ");
        refMeasList.add("Blackberry summary: ");
        refMeasList.add("===================  ");
        refMeasList.add("Function Call Name                 : checkToRun() ");
        refMeasList.add("Overall run time                   :  0h 00m 00s 017ms");
        refMeasList.add("===================");
        refMeasList.add(">> Result:");
        refMeasList.add("[['green', 'check_forIdxOnExternalLocation', " +
            "'', 'All indexes are stored in the right storage location.', " +
            "'No action is required.', 0]]");
        refMeasList.add("[5296, 0.018] << ending check4ConfigurationConsistency, " +
            "rc = 0 (RC_TEST_OK), after 0.017 secs ");
    }

    public TrexConfChkExtTest(String[] config) {
        super(config);
        printOut("Script is " + scriptStr);
    }

    public void initData() {
        corruptIdxDDList = new ArrayList();
        // The handled count starts at 0 while the others start at -5, so output without a handled
        // line reports 0 checked.
        numCheckedDbl = new Double(0d);
        numOKDbl = NaDbl;
        numCorruptDbl = NaDbl;
    }

    public void debugComputeMeasures(Hashtable params, boolean addMeasure) {
        initData();

        // null here covers a failed run, error lines or empty output, as decided in execScript.
        ArrayList scriptOutputAL = execScript(scriptStr);
        if (scriptOutputAL == null) {
            printOut("No output received. Sending dummy measures");
            // With addMeasure false, as in main, nothing is reported and the method only prints.
            if (addMeasure) addNewMeasure(dummyMeasList);
            return;
        }
        ArrayList outputAL = (ArrayList)scriptOutputAL.get(0);
        // A last line without "rc = 0" also leads to dummy measures.
        if (errorInOutput(outputAL, scriptStr)) {
            printOut("Error output received. Sending dummy measures");
            if (addMeasure) addNewMeasure(dummyMeasList);
            return;
        }// end of if ()
        String line = null;
        String idxCountStr = null;
        Double idxCountDbl = null;
        boolean corruptSec = false;
        int idxHandledPos = -1;
        int idxOKPos = -1;
        int idxOutPos = -1;
        int colonPos = -1;
        int idxIgnoredPos = -1;
        for (int i = 0; i < outputAL.size(); i++) {
            line = (String)outputAL.get(i);
            idxCountStr = null;
            idxCountDbl = null;
            idxHandledPos = line.indexOf("Number of Idx handled");
            idxOKPos = line.indexOf("Number of Idx ok");
            idxOutPos = line.indexOf("Number of Idx out of SID");
            // The first colon in the line is taken, so a label containing a colon would be split
            // at the wrong place.
            colonPos = line.indexOf(":");
            if ((idxHandledPos != -1 || idxOKPos != -1 || idxOutPos != -1)
                && colonPos != -1) {
                if (colonPos <= (line.length() - 1)) {
                    // The text after the colon is parsed as a double. Surrounding spaces are
                    // accepted, so " 87" gives 87.0, while a value such as "87 items" falls back
                    // to -5.
                    idxCountStr = line.substring(colonPos + 1);
                    try {
                        idxCountDbl = new Double(idxCountStr);
                    } catch(Exception e) {
                        printOut("Exception while parsing index count "
                            + idxCountStr + " : " + e.toString());
                        logToErrorFile("ERROR", entity + " : "
                            + reportingName, "Exception while parsing index count "
                            + idxCountStr + " : " + e.toString());
                        idxCountDbl = NaDbl;
                    }
                    printOut("Parsed index count is "
                             + idxCountDbl.toString());
                }
            }
            // Each line is assigned to at most one of the three counts, checked in this order.
            if (idxHandledPos != -1) {
                numCheckedDbl = idxCountDbl;
                printOut("Number of indexes checked is "
                         + numCheckedDbl.toString());
            } else if (idxOKPos != -1) {
                numOKDbl = idxCountDbl;
                printOut("Number of OK indexes is "
                         + numOKDbl.toString());
            } else if (idxOutPos != -1) {
                // The out-of-SID line opens the list of index names; continue keeps the count line
                // itself out of that list.
                corruptSec = true;
                numCorruptDbl = idxCountDbl;
                printOut("Number of corrupt indexes is "
                         + numCorruptDbl.toString());
                continue;
            }
            // In the sample, the six ses: lines after "Number of Idx out of SID : 6" are
            // collected. The next ===== line then stops the scan, so later lines are never read.
            if (corruptSec) {
                // Under ===============
                // idxHandledPos, idxOKPos etc will be -1 here
                if (line.indexOf("=") != -1) {
                    // Got the next ========= string
                    break;
                } else {
                    corruptIdxDDList.add(line);
                }
            }
        }// end of for i
        // The order is out of SID, OK, handled, the same as dummyMeasList; the sample gives [6.0,
        // 81.0, 87.0].
        ArrayList measAL = new ArrayList();
        measAL.add(numCorruptDbl);
        measAL.add(numOKDbl);
        measAL.add(numCheckedDbl);
        printOut("Adding data " + measAL.toString());
        if (addMeasure) addNewMeasure(measAL);
        printOut("Corrupt index DD is "
                 + corruptIdxDDList.toString());

    }

    public void computeMeasures(Hashtable params) {
        debugComputeMeasures(params, true);
    }

    /**
     * Runs one pass without adding measures, so the parsing can be checked by hand.
     */
    public static void main(String[] args) {
        TrexConfChkExtTest bmc = new TrexConfChkExtTest(args);
        bmc.debugComputeMeasures(null, false);
    }

}
