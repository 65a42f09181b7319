/*
 * Runs the HP EVA evaperf tool against the configured arrays and turns each virtual disk row of
 * its output into nine measures plus a virtual disk group for detailed diagnosis. The constructor
 * reads and normalises the parameters, then writes a .sh or .bat script into the install lib
 * folder; computeMeasures later runs that script and parses its lines. The script must exist
 * before computeMeasures runs, and sys_OS must be set before createBatchFile. When any SSSU
 * setting is given, rows are keyed by controller name and LUN family taken from EgHpEvaSanHelper;
 * otherwise they are keyed by raw controller and LUN.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/* A Test class for getting the stats for Virtual Disks */

public class HpEvaVDiskTest extends GenericTest {

    /**
     * Created last in the constructor, so it stays null when the OS name is missing or the script
     * could not be written; computeMeasures checks for null before calling setData.
     */
    private EgHpEvaSanHelper sanhelper = null;

    /**
     * Filled from EgHpEvaSanHelper.getter in discovery mode and read by ctlrNameMapping in groups
     * of three: the entry at index i is matched and the entry at i-1 is returned.
     */
    private ArrayList mapList = new ArrayList();
    /**
     * Copied from EgHpEvaSanHelper.lunMapping in discovery mode; looked up with the upper-cased
     * LUN token to get the LUN family.
     */
    private Hashtable luntable = new Hashtable();
    /**
     * Recomputed on every computeMeasures call; true when any SSSU setting is non-empty.
     */
    private boolean isDiscover = false;

    // HpEvaVDiskTest Util object
    EgUtilities egu;

    // Parameter List
    String evaPerfPath = "";
    /**
     * Only "true" or "yes", in any case, turns debug output on.
     */
    String debugFlag = "";
    /**
     * Commas become spaces so several arrays reach evaperf as separate arguments.
     */
    String arrayName = "";
    String rptName = "";
    String procName = "";
    /**
     * Set by createBatchFile to the evaperf command line and passed as the command on the non-Unix
     * execution path.
     */
    String tmpCmd = "";

    /**
     * Upper-cased os.name; a substring match on UNIX, LINUX, SOLARIS or SUNOS selects the .sh
     * script, and anything else selects the .bat script.
     */
    String sys_OS = null;
    boolean debug = false;
    /**
     * Seconds given to getExecOutputLines on the non-Unix path; stays 15 when the parameter is
     * missing, blank or not a whole number.
     */
    long timeout = 15;

    /**
     * Rebuilt on each computeMeasures call; maps a config name to a one-element list holding its
     * virtual disk group, which HpEvaVDiskTest_DD reads.
     */
    public Hashtable ddVirDisk = null;

    // SSSU Variables...
    String sssulocation = "";
    /**
     * Any non-empty SSSU setting switches computeMeasures into discovery mode.
     */
    String username = "";
    String password = "";

    /**
     * @param args 	Test parameters; also writes the evaperf script
     */
    public HpEvaVDiskTest(String[] args) {
        super(args);

        // Nine measures, matching the nine values added to tempList for each row.
        setMeasureCount(9);
        evaPerfPath = getValueForParam("EvaPerfLocation");
        String strTimeout = getValueForParam("timeout");
        debugFlag = getValueForParam("debug");
        arrayName = getValueForParam("ArrayName");

        sssulocation = getValueForParam("SSSULocation");
        username = getValueForParam("username");
        password = getValueForParam("password");

        rptName = reportingName;
        egu = EgUtilities.createInstance();

        if (debugFlag == null) {

            debug = false;
        }
        if (debugFlag != null) {

            if (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")) {

                debug = true;
            }
        }
        if (evaPerfPath == null) {

            evaPerfPath = "";
        } else {

            // Doubles every backslash, e.g. C:\evaperf becomes C:\\evaperf; the shell script
            // writer halves them again before quoting.
            evaPerfPath = replace(evaPerfPath, "\\", "\\\\");
        }

        if (arrayName == null) {

            arrayName = "";
        }

        // The check is for a comma after position 0, but replace then converts every comma, e.g.
        // "EVA1,EVA2" becomes "EVA1 EVA2".
        if (arrayName.indexOf(",") > 0) {

            arrayName = replace(arrayName, ",", " ");
        }

        if (strTimeout == null || strTimeout.trim().length() == 0) {

            timeout = 15;
        } else {

            try {

                timeout = Long.parseLong(strTimeout);
            } catch (Exception ex) {

                timeout = 15;
            }
        }

        sys_OS = System.getProperty("os.name");

        // Returning here leaves no script written and sanhelper null.
        if (sys_OS == null) {
            logToErrorFile("Error", "HpEvaVDiskTest.constructor", "Operating System Name not Found");
            return;
        } else {

            sys_OS = sys_OS.toUpperCase();
        }

        // Needs sys_OS, arrayName, evaPerfPath and rptName to be set first, since all of them go
        // into the script path or contents.
        if (!createBatchFile()) {
            logToErrorFile("Error", "HpEvaVDiskTest", "Batch File not created");
            return;
        } else {

            if (debug)
                System.out.println("[HpEvaVDiskTest] Batch File created successfully");
        }

        sanhelper = new EgHpEvaSanHelper(args);
    }

    /**
     * TTM Methods overriten
     */
    public void computeMeasures(Hashtable inputData) {

        ArrayList cmdOutput = null;

        // A fresh table each call, so config names from earlier runs do not linger.
        ddVirDisk = new Hashtable();

        ArrayList commandOutput = null;
        boolean bFlag = false;
        boolean bHeaderSkipped = false;

        String controllerID = "";
        String lunName = "";
        String lunFamily = "";

        double readReq = -5.0;
        double writeReq = -5.0;
        double firstByteTime = -5.0;
        double totalSec = -5.0;
        double flushTime = -5.0;
        double idleTime = -5.0;
        double missByte = -5.0;
        double idleCacheM = -5.0;
        double hitByte = -5.0;

        int controllerVal = 0;
        int lunVal = 0;
        int pos = 0;
        if (debug) {
            System.out.println("[HpEvaVDiskTest] Configured Array Name ==> " + arrayName);
            System.out.println("[HpEvaVDiskTest] Command Executing ");
        }

        String command = tmpCmd;

        if (debug)
            System.out.println("[HpEvaVDiskTest]==> Going to invoke getExecuteOutputLines() " + new Date());

        // The .bat path; it is only used on the non-Unix branch below.
        String arg = EgInstallInfo.getInstallDir() + "/lib/" + rptName + "VD" + ".bat";

        // On Unix-like systems the .sh script is run through getCommandOutputLines, which is given
        // no timeout.
        if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0
                || sys_OS.indexOf("SUNOS") >= 0) {

            String batchFile = EgInstallInfo.getInstallDir() + "/lib/" + rptName + "VD" + ".sh";

            commandOutput = egu.getCommandOutputLines(batchFile, true, true);
        } else {

            if (debug) {

                commandOutput = egu.getExecOutputLines(arg, timeout, command, debug);
            } else {

                commandOutput = egu.getExecOutputLines(arg, timeout, command);
            }
        }

        if (debug)
            System.out.println("[HpEvaVDiskTest]==> Executed getExecuteOutputLines() successfully" + new Date());

        // A null result ends this call with no measures added.
        if (commandOutput == null) {
            logToErrorFile("Error", "HpEvaVDiskTest.execCommand", "Command Output is NULL");
            return;
        }

        // index 0 holds the output lines, index 1 the error lines
        ArrayList result = (ArrayList) commandOutput.get(0);
        ArrayList errors = (ArrayList) commandOutput.get(1);

        // Any line on the error stream counts as failure, and no measures are added.
        if ((errors != null) && (errors.size() > 0)) {

            System.out.println("[HpEvaVDiskTest] Command Execution Failed " + errors);
            logToErrorFile("Error", "HpEvaVDiskTest.execCommand", "Command execution error " + errors);
            return;
        }

        // For DiscoverDevice
        if ((sssulocation != null && sssulocation.length() > 0) || (username != null && username.length() > 0)
                || (password != null && password.length() > 0)) {
            isDiscover = true;

            if (sanhelper != null)
                sanhelper.setData();
        } else {

            isDiscover = false;
        }

        if (debug)
            System.out.println("[HpEvaVDiskTest]-isDiscover : " + isDiscover);

        try {
            //Parsing the Output

            if (debug) {

                System.out.println("HpEvaVDiskTest=================COMMAND OUTPUT=====================");
                for (int i = 0; i < result.size(); i++) {
                    String tmpStr = (String) result.get(i);

                    System.out.println("[HpEvaVDiskTest]========>" + tmpStr);
                }
                System.out.println("HpEvaVDiskTest==================OUTPUT END=======================");
                System.out.println();
            }
            // For discover...
            if (isDiscover) {
                // Fills mapList for ctlrNameMapping; the mapping calls only happen while
                // isDiscover is true.
                mapList = EgHpEvaSanHelper.getter(arrayName, "CONTROLLER", "");
                luntable = EgHpEvaSanHelper.lunMapping;

                System.out.println("[HpEvaVDiskTest]-MapList : " + mapList);
                System.out.println("[HpEvaVDiskTest]-luntable : " + luntable);
            }

            String configName = "";
            for (int i = 0; i < result.size(); i++) {
                String tmpStr = (String) result.get(i);

                if (tmpStr == null)
                    continue;

                tmpStr = tmpStr.trim();
                if (tmpStr.length() == 0)
                    continue;

                // Lines before the header starting with "ID" are skipped. Header token positions
                // locate the Ctlr and LUN columns, and pos is their distance; e.g. Ctlr at 18 and
                // LUN at 19 gives pos 1.
                if (!bHeaderSkipped) {

                    if (tmpStr.startsWith("ID")) {

                        StringTokenizer st = new StringTokenizer(tmpStr, " ");
                        String token = "";
                        int index = 0;
                        while (st.hasMoreTokens()) {

                            token = st.nextToken().trim();
                            if (token.equalsIgnoreCase("Ctlr")) {

                                controllerVal = index;
                            } else if (token.equalsIgnoreCase("LUN")) {

                                lunVal = index;
                            }
                            index = index + 1;
                        }

                        pos = lunVal - controllerVal;

                        if (debug)
                            System.out.println("[HpEvaVDiskTest]Cntrl val==========>" + controllerVal);

                        if (debug)
                            System.out.println("[HpEvaVDiskTest]lun val==========>" + lunVal);

                        if (debug)
                            System.out.println("[HpEvaVDiskTest]lun position==========>" + pos);

                        bHeaderSkipped = true;
                    } else {

                        continue;
                    }
                }

                // Data rows only start after the dashed separator line, and bFlag then stays true
                // for the rest of the output.
                if (tmpStr.startsWith("--")) {

                    bFlag = true;
                    continue;
                }

                if (!bFlag) {

                    continue;
                }

                // Tokens are read by fixed position: ID, nine measures, three skipped, the group
                // at token 14, four more skipped, then the controller. A row with too few tokens
                // throws, and the outer catch then drops that row and every row after it. Rows
                // added before that point are kept.
                ArrayList tempList = new ArrayList();

                StringTokenizer strToken = new StringTokenizer(tmpStr, " ");

                // For ID
                String tmp = "";
                tmp = (strToken.nextToken()).trim();

                // For Reads
                tmp = (strToken.nextToken()).trim();
                // getValue turns a non-numeric token into -5.
                double dReads = getValue(tmp);

                // For Writes
                tmp = (strToken.nextToken()).trim();
                double dWrites = getValue(tmp);

                // For Blocks read
                tmp = (strToken.nextToken()).trim();
                double dBlocksRead = getValue(tmp);

                // For Blocks Written
                tmp = (strToken.nextToken()).trim();
                double dBlocksWritten = getValue(tmp);

                // For Cache Read Hits
                tmp = (strToken.nextToken()).trim();
                double cacheReadHits = getValue(tmp);

                // For Cache Read Miss
                tmp = (strToken.nextToken()).trim();
                double cacheReadMiss = getValue(tmp);

                // For Cache Write Hits
                tmp = (strToken.nextToken()).trim();
                double cacheWriteHits = getValue(tmp);

                // For Cache Write Miss
                tmp = (strToken.nextToken()).trim();
                double cacheWriteMiss = getValue(tmp);

                // For Dirty Data
                tmp = (strToken.nextToken()).trim();
                double dirty_Data = getValue(tmp);

                // For Virtual Disk
                tmp = (strToken.nextToken()).trim();
                tmp = (strToken.nextToken()).trim();
                tmp = (strToken.nextToken()).trim();
                String vDisk_Group = (strToken.nextToken()).trim();

                if (vDisk_Group == null || vDisk_Group.length() == 0) {
                    // this is for some illegal data in log files.! thats why
                    vDisk_Group = "-";
                }

                tmp = (strToken.nextToken()).trim();
                tmp = (strToken.nextToken()).trim();
                tmp = (strToken.nextToken()).trim();
                tmp = (strToken.nextToken()).trim();

                // For Controller
                controllerID = (strToken.nextToken()).trim();

                // Skips pos-1 tokens so that the LUN is read pos tokens after the controller, as
                // in the header.
                for (int k = 1; k < pos; k++)
                    tmp = (strToken.nextToken()).trim();

                // For LUN
                lunName = (strToken.nextToken()).trim().toUpperCase();

                if (debug)
                    System.out.println("[HpEvaVDiskTest]lunName==========>" + lunName);

                // The order here is the order of the nine measures.
                tempList.add(new Double(dReads));
                tempList.add(new Double(dWrites));
                tempList.add(new Double(dBlocksRead));
                tempList.add(new Double(dBlocksWritten));
                tempList.add(new Double(cacheReadHits));
                tempList.add(new Double(cacheReadMiss));
                tempList.add(new Double(cacheWriteHits));
                tempList.add(new Double(cacheWriteMiss));
                tempList.add(new Double(dirty_Data));

                //To create DD placed in virtualdisk group
                ArrayList vDiskGroupList = new ArrayList();
                vDiskGroupList.add(vDisk_Group);

                // E.g. controller "1" and LUN "LUN5" give "1_LUN5", used as the key when discovery
                // is off.
                String ddInstanceId = controllerID + "_" + lunName;

                if (!isDiscover) {
                    // It means Discover is not performed and Device APPLY will work.
                    configName = ddInstanceId;
                } else {
                    // It means Discover is performed and Alias functionality will work.

                    //Converting controller number to controller name
                    controllerID = ctlrNameMapping(controllerID);

                    // If luntable is empty, lunFamily keeps the previous row's value, or "" on the
                    // first row. If the LUN is missing from a non-empty table, the key becomes
                    // e.g. "A_null".
                    if (luntable != null && luntable.size() > 0) {

                        lunFamily = (String) luntable.get(lunName);

                        if (debug)
                            System.out.println("[HpEvaVDiskTest]lunfamily==========>" + lunFamily);
                    }

                    configName = controllerID + "_" + lunFamily;
                }

                if (debug)
                    System.out.println("[HpEvaVDiskTest] ==>" + configName + " ==> " + tempList);

                if (debug)
                    System.out.println("[HpEvaVDiskTest] DD measure ==>" + configName + " ==> " + vDiskGroupList);

                // If two rows produce the same configName, ddVirDisk keeps the last row's group.
                addNewMeasure(configName, tempList);
                ddVirDisk.put(configName, vDiskGroupList);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            logToErrorFile("Error", "[HpEvaVDiskTest].computeMeasures", ex.toString());
        }

    }

    //  Controller name mapping using sanhelper
    private String ctlrNameMapping(String ctlrnumber) {
        // Matches ctlrnumber against the trailing characters of each candidate name of at least
        // equal length, e.g. "2" matches a name ending in "2", and returns the entry just before
        // it. Returns the input unchanged when mapList is empty or nothing matches, and returns ""
        // if any exception occurs.
        try {
            String ctlr = ctlrnumber;
            String ctlrVal = "";
            int size = 0;
            int value = 0;

            if (mapList == null || mapList.size() == 0) {
                return ctlr;
            }

            size = mapList.size();

            // Steps by three over the grouped entries, starting at the second entry of each group.
            for (int index = 1; index <= size; index = index + 3) {
                String name = (String) mapList.get(index);
                int length = name.length();

                int nLen = ctlr.length();
                if (nLen <= length) {
                    value = length - nLen;

                    String subString = name.substring(value);
                    if (ctlr.trim().equals(subString)) {

                        ctlrVal = (String) mapList.get(index - 1);
                        ctlr = ctlrVal.trim();
                        break;
                    }
                }
            }
            return ctlr;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * -5 marks a value that could not be parsed, including null input.
     */
    public double getValue(String strVal) {

        try {

            return Double.parseDouble(strVal);
        } catch (Exception Ex) {

            return -5;
        }
    }

    /**
     * This method will create a batch file
     */
    private boolean createBatchFile() {

        // Set on every OS branch, because computeMeasures passes it as the command on the non-Unix
        // path.
        this.tmpCmd = "evaperf vd -sz " + arrayName + " -nots";

        boolean bFlag = false;
        PrintWriter pw = null;
        String batchFile = "";
        try {
            if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0
                    || sys_OS.indexOf("SUNOS") >= 0) {

                batchFile = EgInstallInfo.getInstallDir() + "/lib/" + rptName + "VD" + ".sh";
                pw = new PrintWriter(new FileWriter(batchFile));
                pw.println("\n#!/bin/sh");
                // The doubled backslashes from the constructor are halved, then the path is
                // single-quoted so spaces and shell metacharacters reach cd literally.
                pw.println("cd " + shellQuote(replace(evaPerfPath, "\\\\", "\\")));
                pw.println("evaperf vd -sz " + shellQuoteWords(arrayName) + " -nots");

                // Any error output from chmod makes creation fail.
                batchFile = "chmod 755 " + EgInstallInfo.getInstallDir() + "/lib/" + rptName + "VD" + ".sh";

                ArrayList commandOutput = egu.getExecOutputLines(batchFile);
                if (commandOutput != null) {
                    ArrayList errors = (ArrayList) commandOutput.get(1);

                    if ((errors != null) && (errors.size() > 0)) {
                        logToErrorFile("Error", "HpEvaVDiskTest.execCommand", "Shell Script File permission error " + errors);
                        return false;
                    }
                }

                File file = new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName + "VD" + ".sh");
                if (file.exists())
                    bFlag = true;
            } else {

                // The path and array names are escaped for cmd.exe because they come straight from
                // the parameters.
                pw = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/" + rptName + "VD" + ".bat"));
                pw.println("@echo off");
                pw.println("cd /D " + batchEscape(evaPerfPath));
                pw.println("evaperf vd -sz " + batchEscape(arrayName) + " -nots");

                File file = new File(EgInstallInfo.getInstallDir() + "/lib/" + rptName + "VD" + ".bat");
                if (file.exists())
                    bFlag = true;
            }

            pw.close();
        } catch (Exception Ex) {

            logToErrorFile("Error", "HpEvaVDiskTest.getMeasures", "Batch file creation problem " + Ex.toString());
            return false;
        } finally {

            try {
                if (pw != null) {

                    pw.close();
                }
            } catch (Exception Ex) {

                return false;
            }
        }

        // True only when the script file is found on disk after writing.
        return bFlag;
    }

    // Quotes a single word for a POSIX shell script
    private static String shellQuote(String s) {
        // Wraps the string in single quotes and turns each embedded quote into '\'' , e.g. a'b
        // becomes 'a'\''b'.
        return "'" + replace(s, "'", "'\\''") + "'";
    }

    // Quotes each space separated word for a POSIX shell script
    private static String shellQuoteWords(String words) {
        // Each space-separated token is quoted on its own and joined by single spaces, e.g. "EVA1
        // EVA2" becomes 'EVA1' 'EVA2'; empty input gives "".
        StringBuffer buf = new StringBuffer();
        StringTokenizer st = new StringTokenizer(words, " ");
        while (st.hasMoreTokens()) {
            if (buf.length() > 0)
                buf.append(' ');
            buf.append(shellQuote(st.nextToken()));
        }
        return buf.toString();
    }

    // Escapes cmd.exe special characters for a batch file line
    private static String batchEscape(String s) {
        // A percent sign is doubled and each other cmd.exe special character gets a caret, e.g.
        // "A&B" becomes "A^&B" and "50%" becomes "50%%".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%') {
                buf.append("%%");
            } else if ("&|<>^()\"".indexOf(c) >= 0) {
                buf.append('^').append(c);
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    // Replaces specified substring in a string with the given text
    public static final String replace(final String string, final String substring,
            final String replacement) {

        // Matches are searched in the unchanged input from the end backwards, so earlier offsets
        // stay valid while the buffer is edited, and replacement text is never searched again;
        // e.g. replacing "\" with "\\" doubles each backslash exactly once.
        final StringBuffer buf = new StringBuffer(string);
        int substringLength = substring.length();
        int lastCheck = string.length();
        int check = lastCheck;

        while (((check = string.lastIndexOf(substring, check - 1)) > -1)) {
            buf.replace(check, check + substringLength, replacement);
        }

        return buf.toString();
    }

    /**
     * Runs one collection cycle with an empty input table.
     */
    public static void main(String args[]) {

        HpEvaVDiskTest hp = new HpEvaVDiskTest(args);
        hp.computeMeasures(new Hashtable());
    }
}
