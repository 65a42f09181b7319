/*
 * Runs the SMcli tool against an IBM DS storage subsystem through a generated batch file or shell
 * script. It then parses the controller performance file that the script saves and reports six
 * values per parsed row. The constructor builds the SMcli command from the test parameters and
 * writes the script through createBatchFile. computeMeasures must run after that: it executes the
 * script, reads the saved file from the install lib directory and calls addNewMeasure for each
 * row. Total IOs is reported as the change since the previous call, so prevIOHsh carries values
 * from one call to the next and the first call reports -5 for it.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Collects the controller performance counters of an IBM DS storage subsystem
 * from the performance statistics file saved through SMcli.
 */

public class IbmDsCntlrPerfTest extends GenericTest {

    EgUtilities egu;
    String smCLILoc = "";
    String debugFlag = "";
    String subSystemIP = "";
    String rptName = "";
    String processName = "";
    String tmpCmd = "";
    String sys_OS = null;
    String storageName = "";

    boolean debug = false;
    /**
     * Total IOs per row name from the previous computeMeasures call. It is replaced only when a
     * call gets past the command checks and finds the statistics file; a row absent here reports
     * -5.
     */
    private Hashtable prevIOHsh = new Hashtable();
    /**
     * Limit passed to the command run on the batch-file path; it stays 15 unless the timeout
     * parameter parses as a long.
     */
    long timeout = 15;

    public IbmDsCntlrPerfTest(String args[]) {
        super(args);
        this.setMeasureCount(6);
        this.isNewDynamicInfoTest = true;

        //Reading the parameters
        try {
            smCLILoc = this.getValueForParam("SMCliLocation");
            debugFlag = this.getValueForParam("debug");
            storageName = this.getValueForParam("Storage_Subsystem");
            subSystemIP = this.getValueForParam("AlternateControllerIP");
            // A value of none or blank means SMcli is pointed at the target host alone. Otherwise
            // the comma-separated list is filtered and appended after the target host: target
            // hostA, list hostA,hostB and storage name DS1 give hostA hostB -n DS1.
            if ((subSystemIP != null) && (subSystemIP.trim().equalsIgnoreCase("none") == false) && subSystemIP.length() != 0) {
                StringTokenizer stm = new StringTokenizer(subSystemIP, ",");
                String s = "";
                String p = "";
                while (stm.hasMoreTokens() == true) {
                    s = stm.nextToken();
                    // The target host is dropped from the list, ignoring case, because it is
                    // already placed first; tokens are compared trimmed but appended untrimmed.
                    if ((s != null) && (s.trim().equalsIgnoreCase(this.targetHost) == false)) {
                        p = p + s + " ";
                    }
                }
                s = p.trim();
                if ((storageName != null) && (storageName.trim().equalsIgnoreCase("none") == false) && storageName.length() != 0) {
                    // The -n storage name option is added only in this alternate-controller
                    // branch; when the target host is used alone, the storage name is not passed.
                    subSystemIP = this.targetHost + " " + s + " " + "-n " + storageName;
                } else {
                    subSystemIP = this.targetHost + " " + s;
                }
            } else {
                subSystemIP = this.targetHost;
            }

            String localTimeout = this.getValueForParam("timeout");
            if (localTimeout != null && localTimeout.trim().length() != 0) {
                try {
                    timeout = Long.parseLong(localTimeout);
                } catch (Exception e) {
                    timeout = 15;
                }
            } else {
                timeout = 15;
            }

            egu = EgUtilities.createInstance();
            rptName = this.reportingName;
            if (debugFlag == null) {
                debug = false;
            }

            // Only true or yes, in any letter case, turns debug output on; any other value,
            // including null, leaves it false.
            if (debugFlag != null &&
                    (debugFlag.equalsIgnoreCase("true") ||
                    debugFlag.equalsIgnoreCase("yes"))) {
                debug = true;
            }
            if (smCLILoc == null) {
                smCLILoc = "";
            } else {
                // Backslashes in the SMcli directory are doubled before it goes into the cd line
                // of the script, so a path C:\SM becomes C:\\SM.
                smCLILoc = replace(smCLILoc, "\\", "\\\\");
            }
            if (subSystemIP == null) {
                subSystemIP = "";
            }

            // Any commas still present after the first character become spaces, so SMcli receives
            // separate host arguments.
            if (subSystemIP.indexOf(",") > 0) {
                subSystemIP = replace(subSystemIP, ",", " ");
            }

            // The upper-cased OS name later chooses between a batch file and a shell script; when
            // it is missing, the constructor stops before any script is written.
            sys_OS = System.getProperty("os.name");
            if (sys_OS == null) {
                this.logToErrorFile("Error", "IbmDsCntlrPerfTest.constructor", "Operating System Name not Found");
                return;
            }
            sys_OS = sys_OS.toUpperCase();

            StringBuffer prcSB = new StringBuffer();

            //Preparing batch file for executing script
            prcSB.append("SMcli ");
            // The command runs one monitoring iteration with performanceMonitorInterval=60. It
            // saves the statistics to <install>/lib/<reportingName>_CntlPerf.txt, the same path
            // computeMeasures reads, and the escaped quotes keep that file name quoted inside the
            // -c script string.
            prcSB.append(subSystemIP + " -c ");
            prcSB.append("\"set session performanceMonitorInterval=60 performanceMonitorIterations=1;");
            prcSB.append("save storageSubsystem performanceStats ");
            prcSB.append("file=\\\"" + EgInstallInfo.getInstallDir() + "/lib/"
                    + rptName + "_CntlPerf" + ".txt" + "\\\";\"");
            tmpCmd = prcSB.toString();
            // When the script cannot be written, the failure is logged and the constructor returns
            // with tmpCmd already set.
            if (createBatchFile(tmpCmd) == false) {
                this.logToErrorFile("Error", "IbmDsCntlrPerfTest.execCommand", "Batch File not created");
                return;
            } else {
                if (debug) {
                    System.out.println("[IbmDsCntlrPerfTest] Batch File created successfully");
                }
            }
        } catch (Exception e) {
            this.logToErrorFile("Exception in the IbmDsCntrlPerfTest class constructor for target ", rptName, " Exception: " + e.toString());
            e.printStackTrace();
        }
    }// End of Constructor

    /**
     * Runs the script written by the constructor. If the script produces no error output, the
     * saved statistics file is parsed line by line into six values: Total IOs delta, read
     * percentage, 100 minus read percentage, cache hit percentage, current KB/second and current
     * IO/second. A field that fails to parse gives -5.
     */
    public void computeMeasures(Hashtable params) {
        Hashtable cIOHsh = new Hashtable();
        ArrayList arList = null;
        String line = "";

        /**
         * [root] > ./SMcli localhost
         * -c "
         * set session performanceMonitorInterval=60 performanceMonitorIterations=1;
         * save storageSubsystem performanceStats file = "/tmp/May26-storage-subsystem.csv";
         * save storageSubsystem performanceStats file = "/tmp/May26-controller.csv";"
         *
         * Performing syntax check...
         * Syntax check complete.
         *
         * Executing script...
         * Controller performance data saved to file /tmp/May26-controller.csv.
         * Storage subsystem peformance data saved to file /tmp/May26-storage-subsystem.csv.
         * Script execution complete.
         * SMcli completed successfully.
         *
         * [root] > cat /tmp/May26-controller.csv
         * "Controller","Total IOs","Read Percentage","Cache Hit Percentage",
         * "Current KB/second","Maximum KB/second","Current IO/second",
         * "Maximum IO/second","CPU Utilization"
         *
         * "A","89.1","2.6","39.7","756.9","8216.7","89.1","770.3","90.0"
         * "B","89.2","2.6","39.7","751.3","8980.9","89.2","831.5","84.0"
         *
         * [root] >
         */

        /*Preparing Execution of command*/
        String comand = tmpCmd;
        // Must match the .bat name that createBatchFile writes; the script is CntPerf, while the
        // statistics file it produces is _CntlPerf.
        String batchFileName = EgInstallInfo.getInstallDir() + "/lib/" + rptName +
                "CntPerf" + ".bat";//intially created Batch file

        String shellFileName;
        ArrayList err_nor = null;

        // An OS name that contains none of UNIX, LINUX, SOLARIS or SUNOS takes the batch path,
        // which passes the timeout; the others run the shell script, which takes no timeout.
        if (sys_OS.indexOf("UNIX") < 0 &&
                sys_OS.indexOf("LINUX") < 0 &&
                sys_OS.indexOf("SOLARIS") < 0 &&
                sys_OS.indexOf("SUNOS") < 0) { //if the target Operating System is not UNIX, LINUX, SUNOS, SOLARIS

            if (debug) {
                err_nor = egu.getExecOutputLines(batchFileName, timeout, comand, debug);
            } else {
                err_nor = egu.getExecOutputLines(batchFileName, timeout, comand);
            }
        } else { //target Operating system is UNIX, LINUX, SUNOS, SOLARIS

            shellFileName = EgInstallInfo.getInstallDir() + "/lib/" + rptName +
                    "CntPerf" + ".sh"; //Shell Script File Name
            err_nor = egu.getCommandOutputLines(shellFileName, true, true);
        }

        if (debug) {
            System.out.println("[IbmDsCntlrPerfTest]==> " +
                    "Executed getExecuteOutputLines() successfully" + new Date());
        }
        // With no result, the method returns before reading the file, so prevIOHsh keeps its old
        // values.
        if (err_nor == null) {
            this.logToErrorFile("Error", "IbmDsCntlrPerfTest.execCommand", "Command Output is NULL");
            return;
        }

        /*Obtaining normal output*/
        ArrayList language_normal = (ArrayList) err_nor.get(0); //Normal Output
        ArrayList language_error = (ArrayList) err_nor.get(1);  // Error Output

        /*Checking whether error is occurred during execution of command*/
        if (language_error != null && language_error.size() > 0) {
            System.out.println("[IbmDsCntlrPerfTest] Command Execution Failed " + language_error);
            this.logToErrorFile("Error", "IbmDsCntlrPerfTest.execCommand", "Command execution error " +
                    language_error);
            return;
        }

        BufferedReader br = null;
        try {
            String option = null;
            StringTokenizer tok = null;
            double val = -5;
            double lastCacheHitP = -5; //last read percentage, also used for the write percentage

            // once the totals line is seen, every following line is taken as well
            boolean isSsTotal = false;
            arList = null;

            // The statistics file is written by SMcli during the script run; if it is absent, no
            // measures are added and the baseline is unchanged.
            File file = new File(EgInstallInfo.getInstallDir() +
                    "/lib/" + rptName + "_CntlPerf" + ".txt");
            if (file.exists() == false) {
                this.logToErrorFile("Error", "IbmDsCntlrPerfTest.computeMeasures", "Measures file not available");
                return;
            }
            br = new BufferedReader(new FileReader(EgInstallInfo.getInstallDir() +
                    "/lib/" + rptName + "_CntlPerf" + ".txt"));
            while ((line = br.readLine()) != null) {
                // Upper-casing makes the CONTROLLER and STORAGE SUBSYSTEM TOTALS checks
                // independent of letter case, and row names are reported in upper case.
                line = line.toUpperCase().trim();
                if (debug) {
                    System.out.println("[IbmDsCntlrPerfTest].computeMeasures line is " + line);
                }
                if (line.length() == 0) {
                    /*Moving to next line*/
                    continue;
                } else if (line.indexOf("STORAGE SUBSYSTEM TOTALS") >= 0) {
                    // From the totals line onward, every non-blank line is parsed even without
                    // CONTROLLER in it; before that line, only lines containing CONTROLLER pass
                    // the filter below.
                    isSsTotal = true;
                }
                if (line.indexOf("CONTROLLER") < 0 && isSsTotal == false) {
                    //Unwanted information in File */
                    continue;
                }

                // Quotes become spaces, which each token's trim then removes, so "A","89.1" yields
                // A and 89.1.
                if (line.indexOf("\"") > -1) {
                    line = replace(line, "\"", " ");
                }

                arList = new ArrayList();

                tok = new StringTokenizer(line, ",");

                // The first field names the row and is the key both for addNewMeasure and for the
                // Total IOs history.
                option = tok.nextToken().trim();

                //Total IOs
                try {
                    // The current value is stored before the difference is taken, so the next call
                    // can use it. For example, 89.1 last time and 95.3 now gives about 6.2; the
                    // difference is not clamped at zero.
                    val = Double.parseDouble(tok.nextToken().trim());
                    cIOHsh.put(option, new Double(val));
                    Double prevValue = (Double) prevIOHsh.get(option);
                    if (prevValue == null) {
                        arList.add(new Double(-5));
                    } else {
                        val = val - prevValue.doubleValue();
                        arList.add(new Double(val));
                    }
                } catch (Exception e) {
                    arList.add(new Double(-5));
                    e.printStackTrace();
                }

                //Read Percentage
                try {
                    lastCacheHitP = Double.parseDouble(tok.nextToken().trim());
                    arList.add(new Double(lastCacheHitP));
                } catch (Exception e) {
                    arList.add(new Double(-5));
                    e.printStackTrace();
                }
                //Write Percentage
                try {
                    // Write percentage is derived rather than read: a read percentage of 2.6 gives
                    // 97.4.
                    arList.add(new Double(100 - lastCacheHitP));
                } catch (Exception e) {
                    arList.add(new Double(-5));
                    e.printStackTrace();
                }
                // Cache Hit Percentage
                try {
                    val = Double.parseDouble(tok.nextToken().trim());
                    arList.add(new Double(val));
                } catch (Exception e) {
                    arList.add(new Double(-5));
                    e.printStackTrace();
                }
                // Current KB/second
                try {
                    val = Double.parseDouble(tok.nextToken().trim());
                    arList.add(new Double(val));
                } catch (Exception e) {
                    arList.add(new Double(-5));
                    e.printStackTrace();
                }
                // Maximum KB/second is skipped
                tok.nextToken();
                // Current IO/second
                try {
                    // This is read after the Maximum KB/second field has been skipped; the Maximum
                    // IO/second and CPU Utilization fields after it are not read.
                    val = Double.parseDouble(tok.nextToken().trim());
                    arList.add(new Double(val));
                } catch (Exception e) {
                    arList.add(new Double(-5));
                    e.printStackTrace();
                }
                if (debug) {
                    System.out.println("[IbmDsCntlrPerfTest].computeMeasures "+ option+ " ==> " + arList);
                }
                // Each of the six steps above adds exactly one value, so every row matches
                // setMeasureCount(6).
                this.addNewMeasure(option, arList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.logToErrorFile("Error", "[IbmDsCntlrPerfTest].computeMeasures", e.toString());
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The current totals become the baseline for the next call. Rows absent from this file
        // drop out of the baseline and report -5 when they reappear.
        prevIOHsh = (Hashtable) cIOHsh.clone();
    }

    /**
     * Create the Batch file ensuring that when
     * it executes, it will yield the output at file
     */
    private boolean createBatchFile(String tmpCmd) {
        // A null command writes nothing and reports failure. Otherwise the result is the rValue
        // returned from the finally block, which becomes true only after the script file is seen
        // to exist.
        if (tmpCmd == null) {
            return false;
        }
        boolean rValue = false;
        java.io.File file = null;
        PrintWriter writer = null;
        try {
            if (sys_OS.indexOf("UNIX") < 0 &&
                    sys_OS.indexOf("LINUX") < 0 &&
                    sys_OS.indexOf("SOLARIS") < 0 &&
                    sys_OS.indexOf("SUNOS") < 0) { //if the target Operating System is not UNIX, LINUX, SUNOS, SOLARIS
                writer = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() +
                        "/lib/" + rptName + "CntPerf" + ".bat"));
                // cd /D changes the drive as well as the directory, so SMcli is run from smCLILoc.
                writer.println("cd /D " + smCLILoc);
                writer.println(tmpCmd);

                //Checking whether script file is created or not
                file = new File(EgInstallInfo.getInstallDir() +
                        "/lib/" + rptName + "CntPerf" + ".bat");
                // FileWriter has already created the file, so this check passes before the
                // contents are flushed by close.
                if (file.exists()) {
                    rValue = true;
                }
            } else { //target Operating system is UNIX, LINUX, SUNOS, SOLARIS
                //Setting UNIX Environment
                writer = new PrintWriter(new FileWriter(EgInstallInfo.getInstallDir() +
                        "/lib/" + rptName + "CntPerf" + ".sh"));
                //Preparing shell script file
                String line = "\n#!/bin/sh";
                writer.println(line);
                writer.println("cd " + smCLILoc);
                writer.println(tmpCmd);

                //Changing permission using chmod command
                String command = "chmod 755 " + EgInstallInfo.getInstallDir() +
                        "/lib/" + rptName + "CntPerf" + ".sh";
                // chmod 755 makes the script runnable for computeMeasures; error output at index 1
                // makes the method return false.
                ArrayList language = egu.getExecOutputLines(command);  //using getExecOutputLines() method.
                ArrayList err = null;

                //Checking normal output and error output
                if (language != null) {
                    err = (ArrayList) language.get(1);
                    if (err != null && err.size() > 0) {
                        this.logToErrorFile("Error", "IbmDsCntlrPerfTest.execCommand",
                                "Shell Script File permission error " + err);
                        return false;
                    }
                }
                //Checking whether script file is created or not
                file = new File(EgInstallInfo.getInstallDir() +
                        "/lib/" + rptName + "CntPerf" + ".sh");
                if (file.exists()) {
                    rValue = true;
                }
            }
            writer.close();
        } catch (Exception e) {
            logToErrorFile("Error", "IbmDsCntlrPerfTest.getMeasures", "Batch file creation problem " + e.toString());
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                // This return runs on every path and overrides the return false in the catch block
                // and in the permission-error branch; on those paths rValue has not been set to
                // true.
                return rValue;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Replaces every occurrence of pattern by scanning from the end with lastIndexOf. Each edit to
     * result therefore lies to the right of every match still to be found, which keeps those
     * positions valid even when the replacement has a different length: a\b with \ replaced by \\
     * gives a\\b.
     */
    public static final String replace(String str, String pattern, String replace) {
        int s = 0;
        StringBuffer result = new StringBuffer(str);
        int patlen = pattern.length();
        s = str.length();
        while ((s = str.lastIndexOf(pattern, s - 1)) > -1) {
            result.replace(s, s + patlen, replace);
        }
        return result.toString();
    }

    /**
     * computeMeasures runs twice, two seconds apart, so the second run has a Total IOs baseline
     * and reports real differences.
     */
    public static void main(String a[]) {
        IbmDsCntlrPerfTest ds = new IbmDsCntlrPerfTest(a);
        ds.computeMeasures(new Hashtable());
        try {
            Thread.currentThread().sleep(2000);
            ds.computeMeasures(new Hashtable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
