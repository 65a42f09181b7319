/*
 * Collects per-port performance figures by writing a script once and then running it each cycle.
 * The constructor reads the parameters and writes the script: a .sh made executable on Unix-like
 * systems, a .bat elsewhere. The script changes into EvaPerfLocation and runs `evaperf ps -sz
 * <arrays> -nots`. computeMeasures parses each data row after a dashed separator into a status and
 * eight counters. It reports the counters as deltas against the previous run kept in preValueHsh.
 * When SSSULocation, username or password is set, the trailing controller name is replaced by one
 * looked up through the helper.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class HpEvaDPortTest extends GenericTest {

    /**
     * Stays null when the OS name is missing or script creation fails, because the constructor
     * returns first; computeMeasures checks for null before calling setData.
     */
    private EgHpEvaSanHelper sanhelper = null;
    /**
     * List filled from the helper in discovery mode; ctlrNameMapping reads it in groups of three,
     * matching element i and returning element i-1.
     */
    private java.util.ArrayList mapList = new java.util.ArrayList();
    private boolean isDiscover = false;
    EgUtilities egu;
    String evaPerfPath = "";
    String debugFlag = "";
    String arrayName = "";
    String rptName = "";
    String procName = "";
    /**
     * Command line built by createBatchFile; it is written into the script and, on Windows, also
     * passed to getExecOutputLines with the .bat path.
     */
    String tmpCmd = "";
    String sys_OS = null;
    boolean debug = false;
    /**
     * Seconds-style limit handed only to the Windows exec call; 15 is the fallback for a blank or
     * non-numeric parameter.
     */
    long timeout = 15;
    /**
     * Counter lists from the previous call, keyed by port_controller_controller. They are empty on
     * the first call, so every counter reports -5 then.
     */
    java.util.Hashtable preValueHsh = new java.util.Hashtable();
    java.util.Hashtable currValueHsh = new java.util.Hashtable();
    String sssulocation = "";
    String username = "";
    String password = "";

    public HpEvaDPortTest(String[] argv) {
        super(argv);
        setMeasureCount(9);
        evaPerfPath = getValueForParam("EvaPerfLocation");
        String timeoutStr = getValueForParam("timeout");
        debugFlag = getValueForParam("debug");
        arrayName = getValueForParam("ArrayName");
        sssulocation = getValueForParam("SSSULocation");
        username = getValueForParam("username");
        password = getValueForParam("password");
        rptName = reportingName;
        egu = EgUtilities.createInstance();
        // debug is on only for "true" or "yes" in any case; any other value, or none, leaves it
        // off.
        if (debugFlag == null)
            debug = false;
        if (debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
            debug = true;
        if (evaPerfPath == null)
            evaPerfPath = "";
        else
            evaPerfPath = replace(evaPerfPath, "\\", "\\\\");
        if (arrayName == null)
            arrayName = "";
        // Commas become spaces so "A,B" yields two arguments for quoteArgs; this only runs when
        // the first comma is past position 0.
        if (arrayName.indexOf(",") > 0)
            arrayName = replace(arrayName, ",", " ");
        if (timeoutStr == null || timeoutStr.trim().length() == 0)
            timeout = 15;
        else
            try {
                timeout = Long.parseLong(timeoutStr);
            } catch (Exception et) {
                timeout = 15;
            }
        sys_OS = System.getProperty("os.name");
        // Returning here skips both script creation and helper creation.
        if (sys_OS == null) {
            logToErrorFile("Error", "HpEvaDPortTest.constructor", "Operating System Name not Found");
            return;
        }
        sys_OS = sys_OS.toUpperCase();
        // Must run after sys_OS, arrayName, evaPerfPath and rptName are set, since createBatchFile
        // builds the command and file path from them.
        boolean flag = createBatchFile();
        if (!flag) {
            logToErrorFile("Error", "HpEvaDPortTest", "Batch File not created");
            return;
        }
        if (debug)
            System.out.println("[HpEvaDPortTest] Batch File created successfully");
        sanhelper = new EgHpEvaSanHelper(argv);
    }

    public void computeMeasures(java.util.Hashtable hshConfiguration) {
        boolean flage = false;
        java.util.Hashtable measureHsh = new java.util.Hashtable();
        String key = "";
        // -5 is the value reported for anything that cannot be read or computed.
        double Cportstatus = -5;
        double CF_Data = -5;
        double CF_Command = -5;
        double CCF_Data = -5;
        double CCF_Command = -5;
        double Dtot_IO = -5;
        double Dtot_MB = -5;
        double Dtot_Latency = -5;
        double Dtot_Qlength = -5;
        if (debug) {
            System.out.println((new StringBuilder("[HpEvaDPortTest] Configured Array Name ==> ")).append(arrayName).toString());
            System.out.println("[HpEvaDPortTest] Command Executing ");
        }
        String command = tmpCmd;
        if (debug)
            System.out.println((new StringBuilder("[HpEvaDPortTest]==> Going to invoke getExecuteOutputLines() ")).append(new Date()).toString());
        java.util.ArrayList lst = null;
        // Platform is detected by substrings of the upper-cased os.name; for example "Linux"
        // becomes "LINUX" and picks the .sh script.
        if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0) {
            String cmd = (new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("/lib/").append(rptName).append("DPS").append(".sh").toString();
            lst = egu.getCommandOutputLines(cmd, true, true);
        } else if (debug)
            lst = egu.getExecOutputLines((new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("/lib/").append(rptName).append("DPS").append(".bat").toString(), timeout, command, debug);
        else
            lst = egu.getExecOutputLines((new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("/lib/").append(rptName).append("DPS").append(".bat").toString(), timeout, command);

        if (debug)
            System.out.println((new StringBuilder("[HpEvaDPortTest]==> Executed getExecuteOutputLines() successfully")).append(new Date()).toString());
        // Returning here, or at the error check below, skips the snapshot swap at the end, so
        // preValueHsh keeps the last good run.
        if (lst == null) {
            logToErrorFile("Error", "HpEvaDPortTest.execCommand", "Command Output is NULL");
            return;
        }
        // Index 0 holds standard output lines and index 1 holds error lines; any error line
        // abandons this cycle.
        java.util.ArrayList outputList = (java.util.ArrayList)lst.get(0);
        java.util.ArrayList errorList = (java.util.ArrayList)lst.get(1);
        if (errorList != null && errorList.size() > 0) {
            System.out.println((new StringBuilder("[HpEvaDPortTest] Command Execution Failed ")).append(errorList).toString());
            logToErrorFile("Error", "HpEvaDPortTest.execCommand", (new StringBuilder("Command execution error ")).append(errorList).toString());
            return;
        }
        // Discovery needs only one of the three settings to be non-empty.
        if (sssulocation != null && sssulocation.length() > 0 || username != null && username.length() > 0 || password != null && password.length() > 0) {
            isDiscover = true;
            if (sanhelper != null)
                sanhelper.setData();
        } else
            isDiscover = false;
        if (debug)
            System.out.println((new StringBuilder("[HpEvaDPortTest]-isDiscover : ")).append(isDiscover).toString());
        try {
            if (debug) {
                System.out.println("isDiscover=================COMMAND OUTPUT=====================");
                for (int i = 0; i < outputList.size(); i++) {
                    String strLine = (String)outputList.get(i);
                    System.out.println(strLine);
                }

                System.out.println("HpEvaDPortTest==================OUTPUT END=======================");
                System.out.println();
            }
            // mapList is refreshed only in discovery mode; otherwise it keeps whatever it held
            // before, initially empty.
            if (isDiscover)
                mapList = EgHpEvaSanHelper.getter(arrayName, "CONTROLLER", "");
            for (int k = 0; k < outputList.size(); k++) {
                String line = (String)outputList.get(k);
                String strController = "";
                if (line.trim().length() == 0) {
                    continue;
                }
                // Lines before the first line starting "--" are headers; once seen, flage stays
                // true for the rest of the output.
                if (line.startsWith("--")) {
                    flage = true;
                    continue;
                }
                if (!flage || !line.startsWith("DP")) {
                    continue;
                }
                java.util.ArrayList lst1 = new java.util.ArrayList();
                // A row needs 12 space-separated tokens: port, controller, status, eight counters,
                // controller. For example, "DP-1A cA UP 10 20 30 40 50 60 70 80 cB" gives key
                // "DP-1A_cA_cB", status 1.0 and counters 10 to 80. A shorter row throws, and the
                // catch below ends parsing for this cycle.
                java.util.StringTokenizer strTokens = new java.util.StringTokenizer(line, " ");
                String strPort = strTokens.nextToken().trim();
                strController = strTokens.nextToken().trim();
                strPort = (new StringBuilder(String.valueOf(strPort))).append("_").append(strController).toString();
                String portstatus = strTokens.nextToken().trim();
                // A status other than UP or DOWN is reported as -5.
                if (portstatus.equalsIgnoreCase("UP"))
                    Cportstatus = 1.0D;
                else if (portstatus.equalsIgnoreCase("DOWN"))
                    Cportstatus = 0.0D;
                else
                    Cportstatus = -5;
                String sCF_Data = strTokens.nextToken().trim();
                CF_Data = getValue(sCF_Data);
                String sCF_Command = strTokens.nextToken().trim();
                CF_Command = getValue(sCF_Command);
                String sCCF_Data = strTokens.nextToken().trim();
                CCF_Data = getValue(sCCF_Data);
                String sCCF_Command = strTokens.nextToken().trim();
                CCF_Command = getValue(sCCF_Command);
                String sDtot_IO = strTokens.nextToken().trim();
                Dtot_IO = getValue(sDtot_IO);
                String sDtot_MB = strTokens.nextToken().trim();
                Dtot_MB = getValue(sDtot_MB);
                String sDtot_Latency = strTokens.nextToken().trim();
                Dtot_Latency = getValue(sDtot_Latency);
                String sDtot_Qlength = strTokens.nextToken().trim();
                Dtot_Qlength = getValue(sDtot_Qlength);
                strController = strTokens.nextToken().trim();
                key = (new StringBuilder(String.valueOf(strPort))).append("_").append(strController).toString();
                lst1.add(new Double(CF_Data));
                lst1.add(new Double(CF_Command));
                lst1.add(new Double(CCF_Data));
                lst1.add(new Double(CCF_Command));
                lst1.add(new Double(Dtot_IO));
                lst1.add(new Double(Dtot_MB));
                lst1.add(new Double(Dtot_Latency));
                lst1.add(new Double(Dtot_Qlength));
                // Only the counters are differenced, so the status is kept apart in measureHsh
                // under the same key.
                currValueHsh.put(key, lst1);
                measureHsh.put(key, new Double(Cportstatus));
            }

            if (debug) {
                System.out.println((new StringBuilder("[HpEvaDPortTest] currValueHsh ")).append(currValueHsh).toString());
                System.out.println((new StringBuilder("[HpEvaDPortTest] preValueHsh ")).append(preValueHsh).toString());
            }
            // Every counter in a row with no entry in preValueHsh becomes -5, as does any negative
            // delta.
            java.util.Hashtable diffHsh = getDiff(currValueHsh, preValueHsh);
            if (diffHsh == null)
                return;
            if (debug)
                System.out.println((new StringBuilder("[HpEvaDPortTest] DiffHash ")).append(diffHsh).toString());
            java.util.Enumeration dennum = diffHsh.keys();
            do {
                if (!dennum.hasMoreElements())
                    break;
                key = (String)dennum.nextElement();
                // Status goes first, then the eight deltas, giving the nine values set by
                // setMeasureCount(9).
                double value = ((Double)measureHsh.get(key)).doubleValue();
                java.util.ArrayList arrlist = (java.util.ArrayList)diffHsh.get(key);
                java.util.ArrayList lst2 = new java.util.ArrayList();
                lst2.add(new Double(value));
                for (int i = 0; i < arrlist.size(); i++)
                    lst2.add((Double)arrlist.get(i));

                String instName = "";
                if (!isDiscover) {
                    instName = key;
                } else {
                    // Only the segment after the last underscore is mapped; for example
                    // "DP-1A_cA_cB" becomes "DP-1A_cA_" plus the mapped name for "cB".
                    int pos = key.trim().lastIndexOf("_");
                    String ctlName = key.substring(pos + 1);
                    key = key.substring(0, pos);
                    ctlName = ctlrNameMapping(ctlName);
                    instName = (new StringBuilder(String.valueOf(key))).append("_").append(ctlName).toString();
                }
                if (debug)
                    System.out.println((new StringBuilder("[HpEvaDPortTest] ==>")).append(instName).append(" ==> ").append(lst2).toString());
                addNewMeasure(instName, lst2);
            } while (true);
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error", "[HpEvaDPortTest].computeMeasures", e.toString());
        }
        // This swap also runs after an exception, because the catch does not return, so partial
        // rows become the next baseline.
        preValueHsh = currValueHsh;
        currValueHsh = new java.util.Hashtable();
    }

    /**
     * Scans mapList at indices 1, 4, 7 and so on, comparing the name with the same-length tail of
     * each entry. For example, entry "X-cB" and name "cB" match on the tail "cB", and the trimmed
     * element before the entry is returned. An empty list or no match returns the name unchanged;
     * an exception returns "".
     */
    private String ctlrNameMapping(String ctlrName) {
        try {
            String portName = ctlrName;
            if (mapList == null || mapList.size() == 0)
                return ctlrName;
            int size = mapList.size();
            String str = "";
            int i = 1;
            int j = 0;
            do {
                if (i > size)
                    break;
                str = (String)mapList.get(i);
                j = str.length();
                int k = portName.length();
                if (k <= j) {
                    String txt = str.substring(j - k);
                    if (portName.trim().equals(txt)) {
                        String val2 = (String)mapList.get(i - 1);
                        return val2.trim();
                    }
                }
                i += 3;
            } while (true);
            return portName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null or non-numeric string makes parseDouble throw, which yields -5; for example "12.5"
     * gives 12.5 and "n/a" gives -5.
     */
    public double getValue(String value) {
        double val = -5;
        try {
            val = Double.parseDouble(value);
        } catch (Exception exception) {
            val = -5;
        }
        return val;
    }

    /**
     * For each key in aHsh, subtracts bHsh's list element by element. For example, previous
     * [10,20] and current [15,18] give [5,-5], because a negative delta is reported as -5. A null
     * element or a failed cast also gives -5. An empty table is returned when either argument is
     * null; null is returned when a list lookup yields null or the walk fails.
     */
    private java.util.Hashtable getDiff(java.util.Hashtable aHsh, java.util.Hashtable bHsh) {
        java.util.Hashtable hsh = new java.util.Hashtable();
        if (aHsh == null || bHsh == null)
            return hsh;
        boolean isIntialPass = false;
        try {
            java.util.Enumeration dennum = aHsh.keys();
            do {
                if (!dennum.hasMoreElements())
                    break;
                java.util.ArrayList lst = new java.util.ArrayList();
                String key = (String)dennum.nextElement();
                java.util.ArrayList aList = (java.util.ArrayList)aHsh.get(key);
                java.util.ArrayList bList = (java.util.ArrayList)bHsh.get(key);
                if (aList == null)
                    return null;
                // With no previous list, zeros are used and isIntialPass forces -5, so a first
                // sample never reports its raw total as a delta.
                if (bList == null) {
                    isIntialPass = true;
                    bList = new java.util.ArrayList();
                    for (int i = 0; i < aList.size(); i++)
                        bList.add(new Double(0.0D));

                }
                for (int i = 0; i < aList.size(); i++)
                    try {
                        Double aObj = (Double)aList.get(i);
                        Double bObj = (Double)bList.get(i);
                        double a = 0.0D;
                        double b = 0.0D;
                        if (aObj == null || bObj == null) {
                            lst.add(new Double(-5D));
                            continue;
                        }
                        a = aObj.doubleValue();
                        b = bObj.doubleValue();
                        double diff = a - b;
                        if (isIntialPass || diff < 0.0D)
                            diff = -5D;
                        lst.add(new Double(diff));
                    } catch (Exception e) {
                        lst.add(new Double(-5D));
                        e.printStackTrace();
                    }

                hsh.put(key, lst);
            } while (true);
            return hsh;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean createBatchFile() {
        boolean isUnix = sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0;
        // Each array name is quoted separately for the target shell; for example "A B" on Unix
        // becomes 'A' 'B'.
        tmpCmd = (new StringBuilder("evaperf ps -sz ")).append(quoteArgs(arrayName, isUnix)).append(" -nots").toString();
        boolean isSucess = false;
        java.io.PrintWriter writer = null;
        String cmd = "";
        try {
            if (sys_OS.indexOf("UNIX") >= 0 || sys_OS.indexOf("LINUX") >= 0 || sys_OS.indexOf("SOLARIS") >= 0 || sys_OS.indexOf("SUNOS") >= 0) {
                writer = new PrintWriter(new FileWriter((new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("/lib/").append(rptName).append("DPS").append(".sh").toString()));
                // The embedded newline puts a blank line before the shebang line in the written
                // script.
                writer.println("\n#!/bin/sh");
                writer.println((new StringBuilder("cd ")).append(shellQuote(replace(evaPerfPath, "\\\\", "\\"))).toString());
                writer.println(tmpCmd);
                java.util.ArrayList lst = null;
                cmd = (new StringBuilder("chmod 755 ")).append(EgInstallInfo.getInstallDir()).append("/lib/").append(rptName).append("DPS").append(".sh").toString();
                // Any error output from chmod counts as failure even though the script was
                // written.
                lst = egu.getExecOutputLines(cmd);
                if (lst != null) {
                    java.util.ArrayList errorList = (java.util.ArrayList)lst.get(1);
                    if (errorList != null && errorList.size() > 0) {
                        logToErrorFile("Error", "HpEvaDPortTest.execCommand", (new StringBuilder("Shell Script File permission error ")).append(errorList).toString());
                        return false;
                    }
                }
                File fbat = new File((new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("/lib/").append(rptName).append("DPS").append(".sh").toString());
                // Success is judged only by the script file existing.
                if (fbat.exists())
                    isSucess = true;
            } else {
                // A CR or LF in the path would break the cd line into separate batch commands, so
                // such a path is rejected.
                if (evaPerfPath.indexOf('\r') >= 0 || evaPerfPath.indexOf('\n') >= 0) {
                    logToErrorFile("Error", "HpEvaDPortTest.getMeasures", "Invalid EvaPerfLocation");
                    return false;
                }
                writer = new PrintWriter(new FileWriter((new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("/lib/").append(rptName).append("DPS").append(".bat").toString()));
                // /D lets cd also switch drives.
                writer.println((new StringBuilder("cd /D ")).append(batchEscape(evaPerfPath)).toString());
                writer.println(tmpCmd);
                File fbat = new File((new StringBuilder()).append(EgInstallInfo.getInstallDir()).append("/lib/").append(rptName).append("DPS").append(".bat").toString());
                if (fbat.exists())
                    isSucess = true;
            }
            writer.close();
        } catch (Exception e) {
            isSucess = false;
            logToErrorFile("Error", "HpEvaDPortTest.getMeasures", (new StringBuilder("Batch file creation problem ")).append(e.toString()).toString());
            return isSucess;
        } finally {
            try {
                if (writer != null)
                    writer.close();
                writer = null;
                // Returning from finally makes isSucess the result on every path, including the
                // early returns in the try.
                return isSucess;
            } catch (Exception exception3) {
                return false;
            }
        }
    }

    /**
     * Each embedded quote becomes '\'' (close, escaped quote, reopen); for example it's becomes
     * 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + replace(value, "'", "'\\''") + "'";
    }

    /**
     * Percent signs are doubled, and ^ & | < > ( ) " get a caret prefix; for example a&b% becomes
     * a^&b%%.
     */
    private static String batchEscape(String value) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%') {
                buf.append("%%");
            } else {
                if ("^&|<>()\"".indexOf(c) >= 0)
                    buf.append('^');
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Splits on whitespace and joins the quoted tokens with single spaces; blank input gives "".
     */
    private static String quoteArgs(String args, boolean isUnix) {
        StringBuilder buf = new StringBuilder();
        java.util.StringTokenizer tokens = new java.util.StringTokenizer(args);
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (buf.length() > 0)
                buf.append(' ');
            buf.append(isUnix ? shellQuote(token) : batchEscape(token));
        }
        return buf.toString();
    }

    /**
     * Searches txt from the end so each replacement in buf lands at an index that later, lower
     * matches have not shifted. For example, replace("a,b,c", ",", " ") gives "a b c".
     */
    public static final String replace(String txt, String target, String replction) {
        StringBuffer buf = new StringBuffer(txt);
        int idx = txt.length();
        for (int targetLen = target.length(); (idx = txt.lastIndexOf(target, idx - 1)) > -1; )
            buf.replace(idx, idx + targetLen, replction);

        return buf.toString();
    }

    /**
     * One cycle with an empty baseline, so every counter prints as -5.
     */
    public static void main(String[] argv) {
        HpEvaDPortTest obj = new HpEvaDPortTest(argv);
        java.util.Hashtable h1 = new java.util.Hashtable();
        obj.computeMeasures(h1);
    }


}
