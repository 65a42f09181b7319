/*
 * Runs the Python script named in scriptStr, reads the lines it prints and turns them into three
 * count measures plus a list of corrupt-index detail entries. debugComputeMeasures first resets
 * the per-run state through initData, then calls execScript, and falls back to the fixed dummy
 * list when there is no output or errorInOutput flags the lines. Otherwise each line is either a
 * "Checking index" report, which adds an entry to corruptIdxDDList when it carries a "misses attr
 * part" message, or a summary line whose number after the colon fills one of the three Double
 * fields. These fields stay on the instance, so the detail-data class can read corruptIdxDDList
 * after the run.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The helpers called here (execScript, errorInOutput, addNewMeasure, printOut, logToErrorFile) and
 * the NaDbl, fieldSep, entity and reportingName fields are inherited, not declared in this class.
 */
public class TrexFsiChkTest extends TrexBase {

    /**
     * An instance field rather than a constant because the constructor may append the
     * --autoCorrect option; the resulting string is what execScript receives.
     */
    String scriptStr = "check4ConcatAttributes.py" ;


    /**
     * Fallback measures for a run with no output or with error output: three entries of -5.0, the
     * same length as the list built at the end of a normal run.
     */
    public static final ArrayList dummyMeasList;


    static {
        dummyMeasList = new ArrayList();
        dummyMeasList.add(new Double(-5.00));
        dummyMeasList.add(new Double(-5.00));
        dummyMeasList.add(new Double(-5.00));
    }



    /**
     * Sample of the script's output, one string per line, showing the formats the parser looks
     * for: a bracketed prefix, "Checking index [name] ..." lines with a "misses attr part" message
     * after the dots on corrupt ones, and "Indexes ..." summary counts after a colon.
     */
    static ArrayList refMeasList ;
    static {
        refMeasList = new ArrayList()  ;

refMeasList.add("[5696, 0.000] >> starting check4ConcatAttributes (at Fri Nov 06 13:02:15 2015)");
refMeasList.add("[5696, 0.000] args: ()");
refMeasList.add("[5696, 0.000] keys: {}");
refMeasList.add("[5696, 0.038] Checking index [0019d1eb84aa1ed4849a47cb497cbeb9egi800] ...");
refMeasList.add("[5696, 0.043] Checking index [aeexample] ...");
refMeasList.add("[5696, 0.044] Checking index [deb8bb7a362cd1f196bf0018fe797282egi800] ...");
refMeasList.add("[5696, 0.046] Checking index [df06786f09c0c8f1a52b0018fe797282egi800] ...");
refMeasList.add("[5696, 0.047] Checking index [ses:egi_800_acc________1] ...");
refMeasList.add("[5696, 0.050] Checking index [ses:egi_800_aes_doc____00000001] ...");
refMeasList.add("[5696, 0.051] Checking index [ses:egi_800_aes_doc____00000100] ...");
refMeasList.add("[5696, 0.053] Checking index [ses:egi_800_bus0001____1] ...");
refMeasList.add("[5696, 0.053] Checking index [ses:egi_800_bus0010____1] ...");
refMeasList.add("[5696, 0.056] Checking index [ses:egi_800_bus0012____1] ...");
refMeasList.add("[5696, 0.058] Checking index [ses:egi_800_bus0023____1] ...");
refMeasList.add("[5696, 0.060] Checking index [ses:egi_800_bus0032____1] ...");
refMeasList.add("[5696, 0.062] Checking index [ses:egi_800_bus0033____1] ...");
refMeasList.add("[5696, 0.063] Checking index [ses:egi_800_bus0034____1] ...");
refMeasList.add("[5696, 0.065] Checking index [ses:egi_800_bus0035____1] ...");
refMeasList.add("[5696, 0.066] Checking index [ses:egi_800_bus0038____1] ...");
refMeasList.add("[5696, 0.068] Checking index [ses:egi_800_bus1001006_1] ...");
refMeasList.add("[5696, 0.070] Checking index [ses:egi_800_bus1003____1] ...ConcatAttr misses attr part: attrPart");
refMeasList.add("[5696, 0.074] Checking index [ses:egi_800_bus1006____1] ...");
refMeasList.add("[5696, 0.077] Checking index [ses:egi_800_bus1022____1] ...");
refMeasList.add("[5696, 0.078] Checking index [ses:egi_800_bus1077____1] ...");
refMeasList.add("[5696, 0.080] Checking index [ses:egi_800_bus1077____2] ...");
refMeasList.add("[5696, 0.081] Checking index [ses:egi_800_bus1088____1] ...");
refMeasList.add("[5696, 0.084] Checking index [ses:egi_800_bus1151____1] ...");
refMeasList.add("[5696, 0.086] Checking index [ses:egi_800_bus1176____n] ...");
refMeasList.add("[5696, 0.087] Checking index [ses:egi_800_bus1178____1] ...");
refMeasList.add("[5696, 0.089] Checking index [ses:egi_800_bus1501____1] ...");
refMeasList.add("[5696, 0.090] Checking index [ses:egi_800_bus1502____1] ...");
refMeasList.add("[5696, 0.091] Checking index [ses:egi_800_bus1503____1] ...");
refMeasList.add("[5696, 0.092] Checking index [ses:egi_800_bus1504____1] ...");
refMeasList.add("[5696, 0.094] Checking index [ses:egi_800_bus1505____1] ...");
refMeasList.add("[5696, 0.097] Checking index [ses:egi_800_bus1506____1] ...");
refMeasList.add("[5696, 0.099] Checking index [ses:egi_800_bus1507____1] ...");
refMeasList.add("[5696, 0.100] Checking index [ses:egi_800_bus1508____1] ...");
refMeasList.add("[5696, 0.101] Checking index [ses:egi_800_bus1516____1] ...");
refMeasList.add("[5696, 0.103] Checking index [ses:egi_800_bus1517____1] ...ConcatAttr2 misses attr part: attrPart2");
refMeasList.add("[5696, 0.105] Checking index [ses:egi_800_bus1518____1] ...");
refMeasList.add("[5696, 0.107] Checking index [ses:egi_800_bus2005____1] ...");
refMeasList.add("[5696, 0.108] Checking index [ses:egi_800_bus2012____1] ...");
refMeasList.add("[5696, 0.110] Checking index [ses:egi_800_bus2032____1] ...");
refMeasList.add("[5696, 0.113] Checking index [ses:egi_800_bus2075____1] ...");
refMeasList.add("[5696, 0.115] Checking index [ses:egi_800_bus2078____1] ...");
refMeasList.add("[5696, 0.116] Checking index [ses:egi_800_bus2101____1] ...");
refMeasList.add("[5696, 0.118] Checking index [ses:egi_800_bus2105____1] ...");
refMeasList.add("[5696, 0.119] Checking index [ses:egi_800_bus3007____1] ...");
refMeasList.add("[5696, 0.121] Checking index [ses:egi_800_bus3008____1] ...");
refMeasList.add("[5696, 0.123] Checking index [ses:egi_800_bus7060____1] ...");
refMeasList.add("[5696, 0.124] Checking index [ses:egi_800_cfx_obj____dis] ...");
refMeasList.add("[5696, 0.126] Checking index [ses:egi_800_cfx_obj____doc] ...");
refMeasList.add("[5696, 0.127] Checking index [ses:egi_800_cfx_obj____ds] ...");
refMeasList.add("[5696, 0.128] Checking index [ses:egi_800_cfx_obj____fol] ...");
refMeasList.add("[5696, 0.128] Checking index [ses:egi_800_cfx_obj____generic] ...");
refMeasList.add("[5696, 0.129] Checking index [ses:egi_800_cfx_obj____hyp] ...");
refMeasList.add("[5696, 0.131] Checking index [ses:egi_800_cfx_obj____mat] ...");
refMeasList.add("[5696, 0.132] Checking index [ses:egi_800_cfx_obj____structure] ...");
refMeasList.add("[5696, 0.134] Checking index [ses:egi_800_cfx_obj____txt] ...");
refMeasList.add("[5696, 0.135] Checking index [ses:egi_800_cocf_sn____1] ...");
refMeasList.add("[5696, 0.137] Checking index [ses:egi_800_cprofile___1] ...");
refMeasList.add("[5696, 0.138] Checking index [ses:egi_800_draw_______1] ...");
refMeasList.add("[5696, 0.140] Checking index [ses:egi_800_ecm________1] ...");
refMeasList.add("[5696, 0.141] Checking index [ses:egi_800_equi_______1] ...");
refMeasList.add("[5696, 0.143] Checking index [ses:egi_800_erc_cand___na] ...");
refMeasList.add("[5696, 0.146] Checking index [ses:egi_800_erc_cand___na_j] ...");
refMeasList.add("[5696, 0.148] Checking index [ses:egi_800_erc_cand___na_r] ...ConcatAttr3 misses attr part: attrPart3");
refMeasList.add("[5696, 0.149] Checking index [ses:egi_800_erc_cdcy___ne] ...");
refMeasList.add("[5696, 0.151] Checking index [ses:egi_800_erc_cdcy___ne_j] ...");
refMeasList.add("[5696, 0.152] Checking index [ses:egi_800_erc_cdcy___ne_r] ...");
refMeasList.add("[5696, 0.154] Checking index [ses:egi_800_erc_req____nb] ...");
refMeasList.add("[5696, 0.156] Checking index [ses:egi_800_ext_post___nc] ...");
refMeasList.add("[5696, 0.158] Checking index [ses:egi_800_formula____1] ...");
refMeasList.add("[5696, 0.159] Checking index [ses:egi_800_hrotype_d__1] ...");
refMeasList.add("[5696, 0.162] Checking index [ses:egi_800_hrotype_e__1] ...");
refMeasList.add("[5696, 0.165] Checking index [ses:egi_800_hrotype_et_1] ...");
refMeasList.add("[5696, 0.166] Checking index [ses:egi_800_int_poer___nc] ...");
refMeasList.add("[5696, 0.168] Checking index [ses:egi_800_kna1_______1] ...");
refMeasList.add("[5696, 0.171] Checking index [ses:egi_800_lfa1_______1] ...");
refMeasList.add("[5696, 0.174] Checking index [ses:egi_800_mbom_______1] ...");
refMeasList.add("[5696, 0.176] Checking index [ses:egi_800_qmtb_______1] ...");
refMeasList.add("[5696, 0.178] Checking index [ses:egi_800_qpmk_______1] ...");
refMeasList.add("[5696, 0.180] Checking index [ses:egi_800_recipe_____1] ...");
refMeasList.add("[5696, 0.182] Checking index [ses:egi_800_vbrk_______1] ...");
refMeasList.add("[5696, 0.183] Checking index [ses:egi_800_wsd_cat____1] ...");
refMeasList.add("[5696, 0.185] Blackberry summary:\t\t\t\t\t\t\t");
refMeasList.add("[5696, 0.185] ===================");
refMeasList.add("[5696, 0.185] Check run time        : 0.18 secs");
refMeasList.add("[5696, 0.185] Indexes checked       : 88\t\t");
refMeasList.add("[5696, 0.185] Indexes OK            : 85\t\t");
refMeasList.add("[5696, 0.185] Indexes concat corrupt: 3\t\t");
refMeasList.add("[5696, 0.186] << ending check4ConcatAttributes, rc = 0 (RC_TEST_OK), after 0.186 secs");
}

    /**
     * Filled by debugComputeMeasures with one entry per corrupt index, each being the index name
     * and the message joined by fieldSep; TrexFsiChkTest_DD reads this field directly.
     */
    ArrayList corruptIdxDDList = null       ;
    /**
     * Summary counts parsed from the "Indexes ..." lines; initData resets them before each run.
     */
    Double numCheckedDbl = null;
    Double numOKDbl = null;
    Double numCorruptDbl = null;


    /**
     * Only a case-insensitive "yes" for Autocorrect_inconsistencies adds the option; null or any
     * other value leaves the script string unchanged.
     */
    public TrexFsiChkTest(String[] allParams) {
        super(allParams);
        String autoCorrectFlag = getValueForParam("Autocorrect_inconsistencies");
        if (autoCorrectFlag != null && autoCorrectFlag.equalsIgnoreCase("yes")) {
            scriptStr += " --autoCorrect ";
        }
        printOut("Script is " + scriptStr );

    }

    /**
     * Must run at the start of every computation, so nothing from an earlier run carries into the
     * next. The checked count starts at 0 but the OK and corrupt counts start at NaDbl, so output
     * without a summary reports 0 checked and NaDbl for the other two.
     */
    public void initData() {
        corruptIdxDDList = new ArrayList() ;
        numCheckedDbl = new Double(0);
        numOKDbl = NaDbl;
        numCorruptDbl = NaDbl;
    }

    /**
     * Does the whole run. When reportFlag is false the measures are only printed and never passed
     * to addNewMeasure, which is how main uses it. Both early returns leave corruptIdxDDList
     * empty, as initData set it.
     */
    public void debugComputeMeasures(Hashtable htParams, boolean reportFlag) {
        initData() ;
        ArrayList outputList = execScript(scriptStr);

        if (outputList == null ) {
            printOut("No output received. Sending dummy measures");
            if (reportFlag) {
              this.addNewMeasure(dummyMeasList);
            }
            return;
        }

        // The first element of execScript's result is taken as the list of output lines.
        ArrayList outputLines = (ArrayList) outputList.get(0);
        if ( errorInOutput(outputLines, scriptStr))  {
            printOut("Error output received. Sending dummy measures");
            if (reportFlag) {
                this.addNewMeasure(dummyMeasList);
            }
            return;
        }

        int indexNameFound = -1;
        int numCheckedFound = -1;
        int numOKFound = -1;
        int numCorruptFound = -1;

        String checkingIndexString = "Checking index";
        String indexChecked = "Indexes checked";
        String indexOKStr = "Indexes OK" ;
        String indexCorrupt = "Indexes concat corrupt" ;
        String indexMissPartStr = "misses attr part";

        String indexInfoStr = null;
        String errorInfoStr = null;

        for (int i=0 ; i < outputLines.size()  ; i++){
            String curLine = (String) outputLines.get(i);

            // A line without "Checking index" may be a summary line. That branch always ends in
            // continue, so the corrupt-index parsing further down only sees "Checking index"
            // lines.
            int foundIndex = curLine.indexOf(checkingIndexString);
            if ( foundIndex == -1) {
                //Looking for other messages
                Double indexCountDbl = null;
                String indexCountStr = null;

                int numCheckIdx = curLine.indexOf(indexChecked);
                int numOKIdx = curLine.indexOf(indexOKStr);
                int numCorruptIdx = curLine.indexOf(indexCorrupt);

                // Uses the first colon in the line, so the count must follow it. Example: "[5696,
                // 0.185] Indexes checked       : 88\t\t" gives " 88\t\t", which new Double accepts
                // because surrounding whitespace, tabs included, is ignored, yielding 88.0.
                int colonPosn = curLine.indexOf(":");
                if ((numCheckIdx != -1 || numOKIdx != -1 ||numCorruptIdx != -1) && colonPosn != -1 && (colonPosn <= curLine.length() -1)) {
                    indexCountStr = curLine.substring(colonPosn+1);
                    try {
                        indexCountDbl = new Double(indexCountStr);
                        }
                    catch(Exception ex) {
                        // Text that is not a number is logged to the error file and the count
                        // becomes NaDbl, so the loop carries on.
                        printOut("Exception while parsing index count " + indexCountStr + " : " + ex.toString());
                        logToErrorFile("ERROR", entity + " : " + reportingName ,"Exception while parsing index count " +indexCountStr + " : " + ex.toString());
                        indexCountDbl = NaDbl;
                        }
                    printOut("Parsed index count is " + indexCountDbl.toString());
                    }

                // The checks are exclusive and ordered: a line matching several labels only sets
                // the first of them.
                if (numCheckIdx != -1) {
                        numCheckedDbl = indexCountDbl;
                        printOut("Number of indexes checked is " + numCheckedDbl.toString());
                    }
                else if (numOKIdx != -1) {
                       numOKDbl = indexCountDbl ;
                       printOut("Number of OK indexes is " + numOKDbl.toString());
                    }
                else if (numCorruptIdx != -1) {
                       numCorruptDbl = indexCountDbl ;
                       printOut("Number of corrupt indexes is " + numCorruptDbl.toString());
                   }

                continue;   //// next line
                }           ////Looking for other messages

            // Healthy indexes print "Checking index [name] ..." with nothing after the dots, so
            // only lines with "misses attr part" reach the detail list.
            if (curLine.indexOf(indexMissPartStr) == -1) {
                /// index is not corrupt
                continue ;         /// next line
                }

            String indexName = null;
            String errorMsg = null;

            // Searching from the "Checking index" text skips the bracketed prefix at the start of
            // the line and finds the bracket of the index name itself.
            int leftPos = curLine.indexOf("[", foundIndex);
            if (leftPos == -1) {
                /// could not find index
                continue ;         /// next line
                }

            int rightPos = curLine.indexOf("]", leftPos+1);
            if (rightPos == -1 ) {
               /// could not find end of index
               continue ;         /// next line
               }

            // Example: "[5696, 0.070] Checking index [ses:egi_800_bus1003____1] ...ConcatAttr
            // misses attr part: attrPart" gives the name "ses:egi_800_bus1003____1". The colon
            // inside the name does no harm, since this branch never looks for colons.
            indexName = curLine.substring(leftPos+1, rightPos);

            // Takes the first "..." in the line. The length test demands at least one character
            // after it, so a line that ends in the dots is skipped.
            int errorPos = curLine.indexOf("...");
            if (errorPos == -1 || errorPos + 4 > curLine.length()) {
               /// could not find error position
                continue ;         /// next line
                }

            // In the example above, errorMsg is "ConcatAttr misses attr part: attrPart", and the
            // stored entry is the name, then fieldSep, then this message.
            errorMsg = curLine.substring(errorPos+3);
            printOut("DEBUG : Got error message " + errorMsg);
            String ddMsg = indexName + fieldSep + errorMsg  ;
            corruptIdxDDList.add(ddMsg);
       }   /// for lines

       // Measures go out in the order corrupt, OK, checked; with the sample output that is 3.0,
       // 85.0, 88.0.
       ArrayList measList = new ArrayList() ;
       measList.add(numCorruptDbl);
       measList.add(numOKDbl);
       measList.add(numCheckedDbl);

       printOut("Adding data " + measList.toString());

       if (reportFlag) {
         addNewMeasure(measList);
         }

       printOut("Corrupt index DD is " + corruptIdxDDList.toString());
    }

    /**
     * Reporting entry point: the same parse as debugComputeMeasures, with reportFlag set so
     * measures are handed to addNewMeasure.
     */
    public void computeMeasures(Hashtable htParams) {

        debugComputeMeasures(htParams, true) ;

    }


   /**
    * Stand-alone run with the command-line arguments as parameters; nothing is reported and the
    * parsed values are only printed.
    */
   public static void main(String[] args) {
        TrexFsiChkTest trexChkEngine = new TrexFsiChkTest(args);
        trexChkEngine.debugComputeMeasures(null, false) ;
    }

} // class TrexFsiChkTest
