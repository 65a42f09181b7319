/*
 * Collects performance data from a storage array by running an external export tool and parsing
 * the CSV files it leaves on disk. The constructor builds paths under the install lib directory
 * for each reporting name. If they are missing, it also writes a launcher script for Windows or
 * Unix/Linux and a command file with the login and metric groups. setData holds a lock on the
 * static syncString and uses ht_lastTime to decide whether enough of the measure period has
 * passed. If it has, getMeasures runs the script on a worker thread, waits for it, and parses each
 * output directory into nested Hashtables stored in san_measures under the reporting name. The
 * protected getter methods later read one section and one file's map from there under the same
 * lock; failures are mostly logged and reported as a null return.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Each instance serves one reportingName, but the collected data and the last-collection times
 * live in static tables, so every instance in the JVM shares them.
 */
public class HitachiVSPHelper extends GenericTest {

    /**
     * Maps reportingName to the Hashtable built by getMeasures, whose section keys ("port",
     * "cache", "process", "lun", "ptygrp", "ldev", "esw") map upper-cased CSV file names to
     * column-to-value maps. An entry is removed when the export reports errors or collection
     * fails, so readers then get null.
     */
    public static Hashtable san_measures = new Hashtable();
    private String[] dirlist = null;
    protected long lastTime = 0;
    /**
     * Maps reportingName to the Long wall-clock time in milliseconds of the last collection that
     * setData started; it survives across instances because it is static.
     */
    public static Hashtable ht_lastTime = new Hashtable();
    /**
     * All readers and setData lock on this string literal. Java interns literals, so the lock is
     * shared by every instance and by any other code that synchronizes on the same literal.
     */
    public static String syncString = "SAN";
    EgUtilities egu;
    String cmd = "";
    String sys_OS = "";
    String user = "";
    String pass = "";
    String processName = "";
    String portpath = "";
    String lupath = "";
    String pgpath = "";
    String procpath = "";
    String cachepath = "";
    String ldevpath = "";
    /**
     * Scratch field that each section reader overwrites with the file it is about to parse; it
     * carries no state between calls.
     */
    String path = "";
    String cmdpath = "";
    String debugFlag = "";
    String tmp_timeout = "";
    boolean debug = false;
    /**
     * Holds the "timeout" parameter after the constructor has multiplied it by 60; this is the
     * value handed to the execution thread.
     */
    long timeout = 5;
    String eswPath = "";

    /**
     * Handle to the launcher script (runWin.bat or runWin.sh) that the constructor checks for and
     * creates; it stays null when the OS matches neither branch.
     */
    File uspBat = null;

    private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

    /**
     * Reads the test parameters and prepares the export scripts and the command file.
     */
    public HitachiVSPHelper(String args[]) {
        super(args);
        egu = EgUtilities.createInstance();
        // Missing parameters come back as null and are normalised below: timeout falls back to 5,
        // debug to false, and userid and password to empty strings.
        tmp_timeout = getValueForParam("timeout");
        debugFlag = getValueForParam("debug");
        user = getValueForParam("userid");
        pass = getValueForParam("password");

        // A blank or non-numeric timeout falls back to 5. For example, "abc" makes parseLong throw
        // and gives 5, and "10" gives 10.
        if (tmp_timeout == null || tmp_timeout.trim().length() == 0) {
            timeout = 5;
        } else {
            try {
                timeout = Long.parseLong(tmp_timeout);
            } catch (Exception e) {
                timeout = 5;
            }
        }
        // Scales the parameter by 60, so the default 5 becomes 300 and a configured 10 becomes
        // 600.
        timeout = timeout * 60;
        if (debugFlag == null) {
            debug = false;
        }

        // Debug output is on only for "true" or "yes" in any letter case; any other value,
        // including null, leaves debug false.
        if (debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
            debug = true;
        }
        if (user == null) {
            user = "";
        }
        if (pass == null) {
            pass = "";
        }

        // Every path below hangs off cmdpath. The export jars, the launcher script, the command
        // file and the per-reporting-name output directory all live here.
        cmdpath = EgInstallInfo.getInstallDir() + "/lib";
        // Returning here leaves every path field empty and cmd unset. A later setData then finds
        // none of the data directories, and each reader logs that its information is unavailable.
        if (reportingName == null || reportingName.trim().length() == 0) {
            logToErrorFile("Error:", "HitachiVSPHelper Constructor:", "Reporting Name is null or empty");
            return;
        }
        if (debug) {
            printOut("Command path--->" + cmdpath);
            printOut("Userid--->" + user);
            printOut("reporting name--->" + reportingName);
        }
        // Each section reader looks in one of these directories under cmdpath/<reportingName>/.
        // The same name is written as the outpath in the command file below.
        this.portpath = cmdpath + "/" + reportingName + "/" + "Port_dat";
        this.lupath = cmdpath + "/" + reportingName + "/" + "LU_dat";
        this.pgpath = cmdpath + "/" + reportingName + "/" + "PG_dat";
        this.procpath = cmdpath + "/" + reportingName + "/" + "PhyProc_dat";
        this.cachepath = cmdpath + "/" + reportingName + "/" + "PhyESW_dat";
        // The ESW reader and the cache reader therefore scan the same PhyESW_dat directory. As a
        // result, the "cache" and "esw" sections hold maps built from the same set of files.
        this.eswPath = cachepath;
        this.ldevpath = cmdpath + "/" + reportingName + "/" + "LDEV_dat";

        if (debug) {
            printOut("Port path--->" + this.portpath);
        }

        sys_OS = System.getProperty("os.name");
        // This is a plain string comparison, not a numeric one. For example, "1.8.0" and "11.0.2"
        // both compare greater than "1.5" (the character after '1' is '.' in "1.5" and '1' in
        // "11"), while "1.5" itself gives false. When true, the scripts add the -client option.
        boolean java14 = System.getProperty("java.version").compareTo("1.5") > 0;
        boolean sunJavaFlag = true;
        // The Windows script uses -client only when the bundled JRE also has a jre/bin/client
        // directory; the Unix script checks java14 alone.
        File testJava = new File(EgInstallInfo.getInstallDir() + "/jre/bin/client");
        if (!testJava.exists()) {
            sunJavaFlag = false;
        }
        if (sys_OS == null) {
            logToErrorFile("Error", "HitachiVSPHelper.getMeasures", "Operating System Name not Found");
            return;
        } else if (sys_OS != null) {
            sys_OS = sys_OS.toLowerCase();

            // os.name is lower-cased first, so any name starting with "windows" takes this branch.
            // The script is written only when runWin.bat does not already exist, so edits to this
            // template reach existing installs only after the file is deleted.
            if (sys_OS.startsWith("windows")) {
                uspBat = new File(cmdpath + "/" + "runWin.bat");
                if (!uspBat.exists()) {

                    PrintWriter pw = null;
                    try {
                        uspBat.createNewFile();

                        pw = new PrintWriter(new FileWriter(cmdpath + "/" + "runWin.bat"));

                        // The drive letter is the single character before the first ':' in
                        // cmdpath. For example, "C:/app/lib" gives "C". If cmdpath has no ':',
                        // indexOf returns -1, substring throws, and the catch logs the error and
                        // ends the constructor early.
                        int indx = cmdpath.indexOf(":");
                        String drive = cmdpath.substring(indx - 1, indx);
                        if (debug) {
                            printOut(" Drive name " + drive);
                        }

                        String cmdwinbatch = drive + ":\n" + "cd " + cmdpath + "\n" + "if exist log%1 rmdir log%1% /S /Q\n" + "set dr=%1%\n" + "if exist %dr% rmdir %dr% /S /Q\n" + "set s=%1%.txt\n";
                        // The script switches to cmdpath's drive and directory, then deletes any
                        // log<name> and <name> directories left by the previous run. Here <name>
                        // is the first script argument, the reporting name. It then sets s to
                        // <name>.txt, the command file the tool reads through -Dmd.command.
                        pw.println(drive + ":");
                        pw.println("cd " + cmdpath);
                        pw.println("if exist log%1 rmdir log%1% /S /Q");
                        pw.println("set dr=%1%");
                        pw.println("if exist %dr% rmdir %dr% /S /Q");
                        pw.println("set s=%1%.txt");

                        // Both variants run the bundled JRE with the three export jars on the
                        // classpath. They point md.command at cmdpath/<name>.txt and md.logpath at
                        // cmdpath/log<name>, matching the processName built at the end of the
                        // constructor.
                        if (java14 && sunJavaFlag) {
                            pw.println(EgInstallInfo.getInstallDir() + "/jre/bin/java -client " + " -classpath \"" + cmdpath + "/JSanExport.jar;" + cmdpath + "/JSanRmiApiEx.jar;" + cmdpath + "/JSanRmiServerUx.jar\" -Xmx536870912 " + "-Dmd.command=" + cmdpath + "/%s% " + "-Dmd.logpath=" + cmdpath + "/log%1% " + "-Dmd.rmitimeout=20 " + "sanproject.getmondat.RJMdMain");
                        } else {
                            pw.println(EgInstallInfo.getInstallDir() + "/jre/bin/java " + "-classpath \"" + cmdpath + "/JSanExport.jar;" + cmdpath + "/JSanRmiApiEx.jar;" + cmdpath + "/JSanRmiServerUx.jar\" -Xmx536870912 " + "-Dmd.command=" + cmdpath + "/%s% " + "-Dmd.logpath=" + cmdpath + "/log%1% " + "-Dmd.rmitimeout=20 " + "sanproject.getmondat.RJMdMain");
                        }

                        // The script takes the reporting name as its argument, so one script file
                        // serves every reporting name that shares this cmdpath.
                        pw.close();
                        cmd = cmdpath + "/" + "runWin.bat " + reportingName;
                    } catch (Exception e) {
                        logToErrorFile("Error", "HitachiVSPHelper.getMeasures", "runWin.bat file creation problem " +e.toString());
                        return;
                    } finally {
                        try {
                            if (pw != null) {
                                pw.close();
                            }
                        } catch (Exception e) {
                            ;
                        }
                    }
                } else {
                    cmd = cmdpath + "/" + "runWin.bat " + reportingName;
                }
            } else if (sys_OS.equalsIgnoreCase("UNIX") || sys_OS.equalsIgnoreCase("LINUX")) {

                // This branch runs only when os.name, lower-cased, is exactly "unix" or "linux".
                // For any other OS no script is written and cmd is not set here.
                uspBat = new File(cmdpath + "/" + "runWin.sh");

                if (!uspBat.exists()) {
                  BufferedWriter writer = null;
                    try{
                            uspBat.createNewFile();


                            // This path is the same file as cmdpath + "/runWin.sh", since cmdpath
                            // is the install dir plus "/lib".
                            writer = new BufferedWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib/" + "runWin.sh"));

                            if (debug){
                                printOut(" runWin Path ===> " + cmdpath);
                            }
                            // The shell version clears only the log$1 directory, not the output
                            // directory, before running java with the same md.command and
                            // md.logpath layout as the Windows script.
                            String cmdwinbatch = "#!/bin/sh\n" + "cd " + cmdpath + "\n" + "if [ -d \"log$1\" ]; then rm -rf \"log$1\"; fi\n" + "s=$1.txt\n";

                            if (java14) {
                                cmdwinbatch = cmdwinbatch + "java -client -classpath \"" + cmdpath + "/JSanExport.jar:" + cmdpath + "/JSanRmiApiEx.jar:" + cmdpath + "/JSanRmiServerUx.jar\" -Xmx536870912 " + "-Dmd.command=" + cmdpath + "/$s " + "-Dmd.logpath=" + cmdpath + "/log$1 " + "-Dmd.rmitimeout=20 " + "sanproject.getmondat.RJMdMain\n";
                            } else {
                                cmdwinbatch = cmdwinbatch + "java -classpath \"" + cmdpath + "/JSanExport.jar:" + cmdpath + "/JSanRmiApiEx.jar:" + cmdpath + "/JSanRmiServerUx.jar\" -Xmx536870912 " + "-Dmd.command=" + cmdpath + "/$s " + "-Dmd.logpath=" + cmdpath + "/log$1 " + "-Dmd.rmitimeout=20 " + "sanproject.getmondat.RJMdMain\n";

                            }

                            writer.write(cmdwinbatch);
                            writer.close();

                            // The script must be executable for getMeasures to run it. A failed
                            // chmod is only logged, and cmd is still set below.
                            String permission_cmd = "chmod 755 " + cmdpath + "/" + "runWin.sh";
                            ArrayList result = egu.getExecOutputLines(permission_cmd);
                            if (result != null){
                                // getExecOutputLines is treated as returning a list whose element
                                // 1 is the list of error-output lines; a non-empty list means the
                                // command reported a problem.
                                ArrayList sysError = (ArrayList) result.get(1);
                                if (sysError != null && sysError.size() > 0){
                                    logToErrorFile("Error", "HitachiVSPHelper.execCommand", "Batch File permission error " + sysError);
                                }
                            }
                            cmd = cmdpath + "/" + "runWin.sh " + reportingName;

                    }catch (Exception e) {
                        logToErrorFile("Error", "HitachiVSPHelper.getMeasures", "runWin.sh script file creation problem " +e.toString());
                        return;
                    }finally {
                        try{
                                if (writer != null){
                                    writer.close();
                                }
                        }catch(Exception e){
                           ;
                        }
                    }

                } else {
                    cmd = cmdpath + "/" + "runWin.sh " + reportingName;
                }
            }
        }

        // The command file is written only when it is missing. Changes to the host, userid or
        // password parameters therefore reach the tool only after cmdpath/<reportingName>.txt is
        // deleted.
        File fp = new File(cmdpath + "/" + reportingName + ".txt");

        if (!fp.exists()) {
            PrintWriter pw = null;
            try {
                fp.createNewFile();
                pw = new PrintWriter(new FileWriter(cmdpath + "/" + reportingName + ".txt"));

                // On Unix/Linux the file is restricted to mode 600, because it holds the login
                // line with the password in plain text.
                if (sys_OS.equalsIgnoreCase("UNIX") || sys_OS.equalsIgnoreCase("LINUX")) {
                    String permission_cmd = "chmod 600 " + cmdpath + "/" + reportingName + ".txt";
                    ArrayList result = egu.getExecOutputLines(permission_cmd);
                    if (result != null){
                                ArrayList sysError = (ArrayList) result.get(1);
                                if (sysError != null && sysError.size() > 0){
                                    logToErrorFile("Error", "HitachiVSPHelper.execCommand", "File permission error " + sysError);
                                }
                         }
                }

                // A null host is written as "svpip " with an empty value instead of the text
                // "null".
                if (targetHost == null) {
                    targetHost = "";
                }
                pw.println("svpip " + targetHost);
                // The userid and password are wrapped in double quotes. A value that itself
                // contains a double quote would end the quoted argument early.
                pw.println("login \"" + user + "\" \"" + pass + "\"");
                pw.println("shortrange -0002:");
                pw.println("show");
                // These group lines choose which metric sets the tool exports. The section readers
                // below expect the Port, LU, PG, PhyProc, PhyESW and LDEV output directories.
                pw.println("group PhyPG Short");
                pw.println("group PhyLDEV Short");
                pw.println("group PhyProc Short");
                pw.println("group PhyExG");
                pw.println("group PhyExLDEV");
                pw.println("group PhyESW Short");

                pw.println("group PG");
                pw.println("group LDEV");
                pw.println("group Port");
                pw.println("group PortWWN");
                pw.println("group LU");
                // The outpath is the bare reporting name, matching the cmdpath/<reportingName>/
                // directory in which portpath, lupath and the other readers look.
                pw.println("outpath \"" + reportingName + "\"");

                pw.println("option nocompress clear");

                pw.println("apply");

                pw.close();
                // getMeasures recomputes cmd from sys_OS before each run, so the value set here
                // does not decide which script is launched.
                cmd = cmdpath + "/" + "runWin.bat " + reportingName;
            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getMeasures", "Batch File creation problem " + e.toString());
                return;
            } finally {
                try {
                    if (pw != null) {
                        pw.close();
                    }
                } catch (Exception e) {
                    ;
                }
            }
        }


        // Repeats the -Dmd.command and -Dmd.logpath arguments that the launcher scripts pass to
        // java for this reporting name. The string is handed to the execution thread together with
        // cmd and timeout.
        processName = "-Dmd.command=" + cmdpath + "/" + reportingName + ".txt " + "-Dmd.logpath=" + cmdpath + "/" + "log" + reportingName;
        if (debug) {
            printOut("Process Name--->" + processName.toUpperCase());
        }
    }

    /**
     * Runs the export once and then parses every output directory. It returns a Hashtable holding
     * only the sections whose reader returned non-null, so a failed section is absent, not null.
     * It returns null only when the thread cannot be started or joined, or when an exception
     * escapes the readers.
     */
    private Hashtable getMeasures() {
        String strPortIops = null;
        String strVToE, strEToV, strVToVPri, strVToVSec, strProcBusy;
        HitachiUSPThread t = null;
        String mtype = null;
        String processor = null;
        String wwnport = null;
        String processname = null;

        Hashtable htRet = new Hashtable();

        try {


            // Chooses the shell script only for an exact "unix" or "linux" OS name; every other
            // OS, Windows included, gets runWin.bat.
            if (sys_OS.equalsIgnoreCase("UNIX") || sys_OS.equalsIgnoreCase("LINUX")) {
                cmd = cmdpath + "/" + "runWin.sh " + reportingName;
            } else {
                cmd = cmdpath + "/" + "runWin.bat " + reportingName;
            }

            ArrayList rError = null;

            try {
                if (debug) {
                    printOut("getMeasures() ===> Executable Command===>" + cmd);
                }
                // The worker gets the command, the scaled timeout, the processName string and the
                // debug flag. Its thread is started and joined straight away, so this call blocks
                // until the worker finishes.
                t = new HitachiUSPThread(cmd, timeout, processName, debug);
                if (debug) {
                    printOut("getMeasures() ===> Going to invoke the Execution Thread " + new Date());
                }
                t.t.start();
                t.t.join();

            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getMeasures", e.toString());
                return null;
            }

            // The worker's output is read as a list whose element 1 holds error lines, the same
            // shape as getExecOutputLines above.
            ArrayList es = t.output;

            if (es != null && es.size() > 1) {
                ArrayList sysError = (ArrayList) es.get(1);
                if (sysError != null && sysError.size() > 0) {
                    // On reported errors the previous data for this reporting name is dropped at
                    // once, so readers see null instead of stale values. Parsing still continues
                    // over whatever files the tool left behind.
                    if (san_measures.containsKey(reportingName)) {
                        san_measures.remove(reportingName);
                    }
                    logToErrorFile("Error", "HitachiVSPHelper.getMeasures", "Command Execution error" + sysError);

                    if (debug) {
                        printOut("Command Excecution Error");
                    }
                }
            }

            // Each reader parses its own directory on disk, so the order of these calls does not
            // matter. Each one shares only the scratch field path.
            Hashtable portData = getPortData();
            if (debug && portData != null) {
                printOut("PORT DATA===>" + portData.size());
            }
            Hashtable lunData = getLunData();
            if (debug && lunData != null) {
                printOut("LUN DATA===>" + lunData.size());
            }
            Hashtable pginfo = getParGrpData();
            if (debug && pginfo != null) {
                printOut("PARITY GROUP DATA===>" + pginfo.size());
            }
            Hashtable prcData = getProcessorData();
            if (debug && prcData != null) {
                printOut("PROCESSOR DATA===>" + prcData.size());
            }

            Hashtable cacheData = getCacheData();
            if (debug && cacheData != null) {
                printOut("CACHE DATA===>" + cacheData.size());
            }
            Hashtable lurp = getLogParData();
            if (debug && lurp != null) {
                printOut("LDEV DATA SIZE===>" + lurp.size());
            }

            Hashtable ephConn = getESWData();
            if (debug && ephConn != null) {
                printOut("ESW  DATA SIZE===>" + ephConn.size());

            }


            // The section keys written here are the ones the protected getters look up; renaming
            // one here breaks the matching getter.
            if (portData != null) {
                htRet.put("port", portData);
            }
            if (cacheData != null) {
                htRet.put("cache", cacheData);
            }
            if (prcData != null) {
                htRet.put("process", prcData);
            }
            if (lunData != null) {
                htRet.put("lun", lunData);
            }
            if (pginfo != null) {
                htRet.put("ptygrp", pginfo);
            }
            if (lurp != null) {
                htRet.put("ldev", lurp);
            }
            if (ephConn != null) {
                htRet.put("esw", ephConn);
            }
            return htRet;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the "ldev" section. Each value is a Hashtable[] with one map per file found in a
     * metric subdirectory, not a plain Hashtable, so readers of "ldev" must cast accordingly. A
     * missing metric subdirectory is logged and left out; only a missing LDEV_dat directory makes
     * the whole section null.
     */
    private Hashtable getLogParData() {
        File fpath = new File(ldevpath);

        if (fpath.exists()) {
            Hashtable logPartRel = new Hashtable();

            String strLpr = "";

            String strIops = "";
            String strReadIOps = "";
            String strWriteIOps = "";
            String strReadHits = "";
            String strWriteHits = "";
            String strC2DTrans = "";
            String strD2CSTrans = "";
            String strResponse = "";

            // Each of these nine metric names is a subdirectory of LDEV_dat and is also used as
            // the key of its entry in the returned table.
            String strLdevIOps = cmdpath + "/" + reportingName + "/" + "LDEV_dat" + "/" + "LDEV_IOPS";
            String strLdevTransRate = cmdpath + "/" + reportingName + "/" + "LDEV_dat" + "/" + "LDEV_TransRate";
            String strReadIopsPath = cmdpath + "/" + reportingName + "/" + "LDEV_dat" + "/" + "LDEV_Read_IOPS";
            String strWriteIopsPath = cmdpath + "/" + reportingName + "/" + "LDEV_dat" + "/" + "LDEV_Write_IOPS";
            String strReadHitPath = cmdpath + "/" + reportingName + "/" + "LDEV_dat" + "/" + "LDEV_Read_Hit";
            String strWriteHitPath = cmdpath + "/" + reportingName + "/" + "LDEV_dat" + "/" + "LDEV_Write_Hit";
            String strCacheToDisk = cmdpath + "/" + reportingName + "/" + "LDEV_dat" + "/" + "LDEV_C2D_Trans";
            String strDiskToCache = cmdpath + "/" + reportingName + "/" + "LDEV_dat" + "/" + "LDEV_BackTrans";
            String strTransactionTime = cmdpath + "/" + reportingName + "/" + "LDEV_dat" + "/" + "LDEV_Response";

            Hashtable[] htIops = getLdev33Measures(strLdevIOps);
            if (htIops != null) {
                logPartRel.put("LDEV_IOPS", htIops);
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLogParData", "Logical parity group -->LDEV_IOPS not avaialable");
            }

            Hashtable[] htTransRate = getLdev33Measures(strLdevTransRate);
            if (htTransRate != null) {
                logPartRel.put("LDEV_TransRate", htTransRate);
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLogParData", "Logical parity group -->LDEV_TransRate not avaialable");
            }
            Hashtable[] htReadIops = getLdev33Measures(strReadIopsPath);
            if (htReadIops != null) {
                logPartRel.put("LDEV_Read_IOPS", htReadIops);
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLogParData", "Logical parity group -->LDEV_Read_IOPS not avaialable");
            }

            Hashtable[] htWriteIops = getLdev33Measures(strWriteIopsPath);
            if (htWriteIops != null) {
                logPartRel.put("LDEV_Write_IOPS", htWriteIops);
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLogParData", "Logical parity group -->LDEV_Write_IOPS not avaialable");
            }

            Hashtable[] htReadHits = getLdev33Measures(strReadHitPath);
            if (htReadHits != null) {
                logPartRel.put("LDEV_Read_Hit", htReadHits);
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLogParData", "Logical parity group -->LDEV_Read_Hit not avaialable");
            }

            Hashtable[] htWriteHits = getLdev33Measures(strWriteHitPath);
            if (htWriteHits != null) {
                logPartRel.put("LDEV_Write_Hit", htWriteHits);
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLogParData", "Logical parity group -->LDEV_Write_Hit not avaialable");
            }

            Hashtable[] htCacheToDisk = getLdev33Measures(strCacheToDisk);
            if (htCacheToDisk != null) {
                logPartRel.put("LDEV_C2D_Trans", htCacheToDisk);
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLogParData", "Logical parity group -->LDEV_C2D_Trans not avaialable");
            }

            Hashtable[] htDiskToCache = getLdev33Measures(strDiskToCache);
            if (htDiskToCache != null) {
                logPartRel.put("LDEV_BackTrans", htDiskToCache);
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLogParData", "Logical parity group -->LDEV_D2CS_Trans not avaialable");
            }
            Hashtable[] htTransTime = getLdev33Measures(strTransactionTime);
            if (htTransTime != null) {
                logPartRel.put("LDEV_Response", htTransTime);
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLogParData", "Logical parity group -->LDEV_Response not avaialable");
            }
            // Can be empty but non-null when LDEV_dat exists but none of its metric subdirectories
            // could be read.
            return logPartRel;
        } else {
            logToErrorFile("Error:", "HitachiVSPHelper.getLogParData", "Logical parity group information not available");
            return null;
        }
    }

    /**
     * The parameter shadows the ldevpath field; here it is one metric subdirectory such as
     * LDEV_dat/LDEV_IOPS, not LDEV_dat itself.
     */
    private Hashtable[] getLdev33Measures(String ldevpath) {
        File fpath = null;
        String[] strLdevFiles = null;

        Hashtable[] htLpgMeasures = null;

        fpath = new File(ldevpath);
        if (fpath.exists()) {
            // getFileNames returns names in whatever order File.listFiles gives, which Java does
            // not specify. The array index therefore says nothing about which file produced an
            // entry.
            strLdevFiles = getFileNames(ldevpath);

            if (strLdevFiles != null) {
                int totalLpg = strLdevFiles.length;
                // The array has one slot per file. For example, three files in LDEV_IOPS give a
                // length of 3.
                htLpgMeasures = new Hashtable[totalLpg];
                for (int incr = 0; incr < totalLpg; incr++) {
                    htLpgMeasures[incr] = new Hashtable();
                    path = ldevpath + "/" + strLdevFiles[incr];
                    try {
                        // getParityGrpFileData logs and returns null rather than throwing when a
                        // file cannot be read. The placeholder map made just above is then
                        // replaced by null, so callers must allow null entries.
                        htLpgMeasures[incr] = getParityGrpFileData(path);
                    } catch (Exception e) {
                        logToErrorFile("Error", "HitachiVSPHelper.getLdev33Measures", "LDEV measure file not available--->" + strLdevFiles[incr]);
                    }
                }
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLdev33Measures", "LDEV measures file not available");
                return null;
            }

            return htLpgMeasures;
        } else {
            logToErrorFile("Error", "HitachiVSPHelper.getLdev33Measures", "LDEV directory not available");
            return null;
        }
    }

    /**
     * Builds the "port" section, which maps each upper-cased file name in Port_dat to the
     * column-to-value map parsed from that file.
     */
    private Hashtable getPortData() {
        File fpath = new File(this.portpath);

        if (fpath.exists()) {
            Hashtable htPortIops = null;
            Hashtable htPortInfo;
            String strPortIops = null;
            String strPIops = null;
            String[] strPortFiles = null;
            String strFile = "";

            htPortIops = new Hashtable();
            strPortFiles = getFileNames(portpath);

            if (debug) {
                printOut("Port files size--->" + strPortFiles.length);
            }

            // At least three files must be present, or the whole section is logged as unavailable
            // and null is returned. A single unreadable file is only logged and skipped.
            if (strPortFiles != null && strPortFiles.length >= 3) {
                for (int incr = 0; incr < strPortFiles.length; incr++) {
                    String old_mtype="";
                    // The key is the upper-cased, trimmed file name. For example, "Port_IOPS.csv"
                    // is stored as "PORT_IOPS.CSV".
                    old_mtype=strPortFiles[incr].toUpperCase().trim();

                    path = portpath + "/" + strPortFiles[incr];

                    htPortInfo = getFileData(path);

                    if (htPortInfo == null) {
                        logToErrorFile("Error", "HitachiVSPHelper.getPortData", "Port Information-->Port_IOPS file not available");
                    } else {
                        htPortIops.put(old_mtype, htPortInfo);
                    }
                }
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getPortData", "Port information measure files not available");
                return null;
            }

            return htPortIops;
        } else {
            logToErrorFile("Error", "HitachiVSPHelper.getPortData", "Port information not available");
            return null;
        }
    }

    /**
     * Builds the "cache" section from the PhyESW_dat directory with the same rule as the port
     * reader: at least three files, each keyed by its upper-cased, trimmed name.
     */
    private Hashtable getCacheData() {
        File fpath = new File(this.cachepath);

        if (fpath.exists()) {
            Hashtable rpgData = null;
            Hashtable htCacheIops = null;
            String strCacheIops = null;
            String strCacheFiles[] = null;
            String strFile = "";
            String strTransType = "";

            htCacheIops = new Hashtable();
            strCacheFiles = getFileNames(cachepath);

            if (debug) {
                printOut("cache files size--->" + strCacheFiles.length);
            }

            if (strCacheFiles != null && strCacheFiles.length >= 3) {
                for (int incr = 0; incr < strCacheFiles.length; incr++) {

                    // The getters look up keys such as "PHY_SHORT_MPA_CSW.CSV" and
                    // "PHY_SHORT_WRITE_PENDING_RATE.CSV", so a file named PHY_Short_MPA_CSW.csv in
                    // any case matches after upper-casing.
                    strFile = strCacheFiles[incr].toUpperCase().trim();
                    path = cachepath + "/" + strCacheFiles[incr];

                    rpgData = getFileData(path);

                    if (rpgData == null) {
                        logToErrorFile("Error", "HitachiVSPHelper.getCacheData", "Cache Information-->PHY_Short_CSW_CMA file not available");
                    } else {
                        htCacheIops.put(strFile, rpgData);
                    }
                }
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getCacheData", "Cache measure files not available");
                return null;
            }

            return htCacheIops;
        } else {
            logToErrorFile("Error", "HitachiVSPHelper.getCacheData", "Cache information not available");
            return null;
        }
    }

    /**
     * Builds the "esw" section from the same directory as the cache reader. The difference is that
     * file names are upper-cased but not trimmed before being used as keys.
     */
    private Hashtable getESWData() {
        File fpath = new File(this.eswPath);

        if (fpath.exists()) {
            ArrayList ly = null;
            Hashtable eswData = null;
            String processor = "";
            Hashtable htEswDetails = null;
            String strEswData = null;
            String[] strEswFiles = null;
            String strFile = "";

            htEswDetails = new Hashtable();
            strEswFiles = getFileNames(eswPath);
            for (int incr = 0; incr < strEswFiles.length; incr++) {
                printOut("ESW files :" + strEswFiles[incr]);

            }
            if (debug) {
                printOut("ESW files size--->" + strEswFiles.length);
            }

            // Like the port and cache readers, this requires at least three files before any are
            // parsed.
            if (strEswFiles != null && strEswFiles.length >= 3) {
                for (int incr = 0; incr < strEswFiles.length; incr++) {

                    // getVSPChanProcData and getVSPDiskProcData look up "PHY_SHORT_CHA_ESW.CSV"
                    // and "PHY_SHORT_DKA_ESW.CSV" in this map.
                    processor = strEswFiles[incr].toUpperCase();

                    path = eswPath + "/" + strEswFiles[incr];

                    eswData = getFileData(path);

                    if (eswData == null) {
                        logToErrorFile("Error", "HitachiVSPHelper.getESWData", "getESWData Information-->PHY_Short_CHA_ESW file not available");
                    } else {
                        htEswDetails.put(processor, eswData);
                    }
                }
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getESWData", "ESW  measure files not available");
                return null;
            }

            return htEswDetails;
        } else {
            logToErrorFile("Error", "HitachiVSPHelper.getESWData", "ESW information not available");
            return null;
        }
    }

    /**
     * Builds the "process" section. Unlike the other readers, it accepts a single file, since any
     * non-empty listing is parsed.
     */
    private Hashtable getProcessorData() {
        File fpath = new File(this.procpath);

        if (fpath.exists()) {
            Hashtable htProcInfo = null;
            String processor = "";
            Hashtable htProcDetails = null;
            String strProcData = null;
            String []  strProcFiles = null;
            String strFile = "";

            htProcDetails = new Hashtable();
            strProcFiles = getFileNames(procpath);
            if (debug) {
                printOut("Proccessor files size--->" + strProcFiles.length);
            }

            if (strProcFiles != null && strProcFiles.length > 0) {
                for (int incr = 0; incr < strProcFiles.length; incr++) {

                    // getVSPDrrProcData and getVSPMProcData look up "PHY_SHORT_DRR.CSV" and
                    // "PHY_SHORT_MP.CSV" among these upper-cased names.
                    processor = strProcFiles[incr].toUpperCase();

                    path = procpath + "/" + strProcFiles[incr];

                    htProcInfo = getFileData(path);

                    if (htProcInfo == null) {
                        logToErrorFile("Error", "HitachiVSPHelper.getProcessorData", "Processor Information-->PHY_Short_CHP file not available");
                    } else {
                        htProcDetails.put(processor, htProcInfo);
                    }
                }
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getProcessorData", "Processor measure files not available");
                return null;
            }

            return htProcDetails;
        } else {
            logToErrorFile("Error", "HitachiVSPHelper.getProcessorData", "Processor information not available"); 
            return null;
        }
    }

    /**
     * Builds the "lun" section from LU_dat, keyed by upper-cased file name.
     */
    private Hashtable getLunData() {
        File fpath = new File(this.lupath);

        if (fpath.exists()) {
            Hashtable htLunInfo = null;
            Hashtable lunData = null;
            String strLunIops = null;
            String strLunFiles[] = null;
            String strFile = "";

            htLunInfo = new Hashtable();
            strLunFiles = getFileNames(lupath);

            if (debug) {
                printOut("LUN files size--->" + strLunFiles.length);
            }

            // Fewer than fourteen files in LU_dat makes the whole section null; once the count is
            // met, unreadable files are only skipped.
            if (strLunFiles != null && strLunFiles.length >= 14) {
                for (int incr = 0; incr < strLunFiles.length; incr++) {
                    strFile = strLunFiles[incr].toUpperCase();
                    path = lupath + "/" + strLunFiles[incr];

                    lunData = getFileData(path);

                    if (lunData == null) {
                        logToErrorFile("Error", "HitachiVSPHelper.getLunData", "LUN Information-->LU_IOPS file not available");
                    } else {
                        htLunInfo.put(strFile, lunData);
                    }
                }
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLunData", "Lun measure files not available");
                return null;
            }

            return htLunInfo;
        } else {
            logToErrorFile("Error", "HitachiVSPHelper.getLunData", "Lun information not available"); 
            return null;
        }
    }

    /**
     * Builds the "ptygrp" section from PG_dat, keyed by upper-cased file name; its log entries
     * carry the getLunData label.
     */
    private Hashtable getParGrpData() {
        File fpath = new File(this.pgpath);

        if (fpath.exists()) {
            Hashtable htRgrpInfo = null;
            Hashtable rgrpData = null;
            String strRgrpIops = null;
            String strRgrpFiles[] = null;
            String strFile = "";

            htRgrpInfo = new Hashtable();
            strRgrpFiles = getFileNames(pgpath);

            if (debug) {
                printOut("Parity Group files size--->" + strRgrpFiles.length);
            }

            // Like the LUN reader, this needs at least fourteen files before any is parsed.
            if (strRgrpFiles != null && strRgrpFiles.length >= 14) {
                for (int incr = 0; incr < strRgrpFiles.length; incr++) {

                    strFile = strRgrpFiles[incr].toUpperCase();
                    path = pgpath + "/" + strRgrpFiles[incr];

                    rgrpData = getFileData(path);

                    if (rgrpData == null) {
                        logToErrorFile("Error", "HitachiVSPHelper.getLunData", "Parity Group -->PG_IOPS file not available");
                    } else {
                        htRgrpInfo.put(strFile, rgrpData);
                    }
                }
            } else {
                logToErrorFile("Error", "HitachiVSPHelper.getLunData", "Parity Group measures file not available");
                return null;
            }

            return htRgrpInfo;
        } else {
            logToErrorFile("Error", "HitachiVSPHelper.getLunData", "Parity Group Throughput Information not available");
            return null;
        }
    }

    /**
     * Parses one LDEV metric CSV into a map keyed "<ldevID>_<column>". An "LDEV..." line sets the
     * id, a header whose characters 1–2 start with "No" supplies the column names, and a row
     * numbered "1" seeds the values. Every later row is averaged into the stored values. It
     * returns null if the file cannot be opened or read.
     */
    private Hashtable getParityGrpFileData(String strFile) {

        ArrayList alFileData = new ArrayList();
        Hashtable htFileData = new Hashtable();

        String strColData[] = null;
        String cols = "";
        String strLine = "";
        String strMString = "";

        String strLDEVEntrys = "";
        ArrayList alCols = new ArrayList();
        String ldevID = "";

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(strFile));
            strLine = null;
            strColData = null;
            String[] finalValue = null;
            String cntr = "";
            String noCols = "";
            int dCnt = 0;
            // Lines are handled as they are read, so the LDEV line and the header must come before
            // the data rows. Column names keep accumulating in alCols across headers instead of
            // being reset.
            while ((strLine = br.readLine()) != null) {
                if (strLine != null && strLine.length() != 0) {
                    // Characters 1 and 2 are tested because the first character of a header or row
                    // is skipped. For example, a header starting "\"No.\"" gives "No". A non-empty
                    // line shorter than three characters makes substring throw, which ends the
                    // read and returns null.
                    String metrics = strLine.substring(1, 3);
                    if (strLine.startsWith("LDEV")) {
                        // the LDEV id is the text between the last '_' and the last '.'
                        int lstindx = strLine.lastIndexOf("_");
                        int lstindx2 = strLine.lastIndexOf(".");
                        // For example, a line "LDEV_X_12.csv" gives the id "12".
                        ldevID = strLine.substring(lstindx + 1, lstindx2);
                        continue;
                    } else if (metrics.startsWith("No")) {
                        // The first two fields (row number and the field after it) are skipped.
                        // The rest lose their first and last characters, so "\"CL1-A\"" is stored
                        // as CL1-A.
                        strColData = getTokens(strLine, ",");
                        int tkLen = strColData.length;
                        for (int incr = 2; incr < strColData.length; incr++) {
                            cntr = "";
                            noCols = "";
                            dCnt = 0;

                            noCols = strColData[incr];
                            dCnt = noCols.length();
                            noCols = noCols.substring(1, dCnt - 1);
                            alCols.add(noCols);
                        }

                    } else if (metrics.startsWith("1")) {
                        strColData = getTokens(strLine, ",");
                        if (strColData == null || strColData.length == 0) {
                            continue;
                        }

                        for (int incr = 2; incr < strColData.length; incr++) {
                            // The value at field index i belongs to column i-2. For example, with
                            // columns [A, B] and id 12, the row "1",t,10,20 stores 12_A=10 and
                            // 12_B=20 as strings.
                            htFileData.put(ldevID + "_" + alCols.get(incr - 2), strColData[incr]);
                        }
                    } else {
                        // Rows with no more than the two leading fields are skipped because they
                        // carry no column values.
                        strColData = getTokens(strLine, ",");
                        if (strColData == null || strColData.length <= 2) {
                            continue;
                        }
                        try {
                            // average each later sample with the value stored so far
                            for(int incr = 2; incr < strColData.length; incr++)
                            {
                                    double dCurrValue = Double.parseDouble(strColData[incr]);
                                    double dPrevValue = Double.parseDouble((String) htFileData.get(ldevID + "_" + alCols.get(incr - 2)));

                                    // Each new row is averaged with the stored value, not with all
                                    // earlier rows. Samples 10, 30 and 50 give (30+10)/2=20 and
                                    // then (50+20)/2=35, so later rows count more. A value that
                                    // fails to parse is logged and ends averaging for that row
                                    // only.
                                    dCurrValue = (dCurrValue + dPrevValue)/2;
                                    String strDCurrVal = Double.toString(dCurrValue);
                                    htFileData.put(ldevID + "_" + alCols.get(incr - 2),strDCurrVal);

                            }

                        } catch (Exception e) {
                            logToErrorFile("Error", "HitachiVSPHelper.getParityGrpFileData", e.toString());
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            // A read or substring failure anywhere in the file discards everything parsed so far
            // and returns null.
            logToErrorFile("Error", "HitachiVSPHelper.getParityGrpFileData", "Get Parity Group File data--->" + e.toString());
            return null;
        }finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                logToErrorFile("Error", "HitachiVSPHelper.getParityGrpFileData", e.toString());
            }
        }

        return htFileData;
    }

    /**
     * Parses one CSV into a map from column name to value, with the same header, seed-row and
     * running-average rules as the LDEV parser but with no id prefix. The whole file is read into
     * memory before parsing.
     */
    private Hashtable getFileData(String strFile) {

        ArrayList alFileData = new ArrayList();
        Hashtable htFileData = new Hashtable();

        String strColData[] = null;
        String cols = "";
        String strLine = "";
        String strMString = "";

        BufferedReader br = null;
        ArrayList alCols = new ArrayList();
        try {
            br = new BufferedReader(new FileReader(strFile));

            while ((strLine = br.readLine()) != null) {
                alFileData.add(strLine);
            }

            // Because lines are buffered first, a read error returns null before any line is
            // parsed.
            for (int incr = 0; incr < alFileData.size(); incr++) {
                strLine = (String) (alFileData.get(incr));

                if (strLine == null || strLine.length() == 0) {
                    continue;

                }

                strMString = strLine.substring(1, 3);

                if (strMString.startsWith("No")) {
                    // Each header line starts a fresh column list, so a later header replaces the
                    // earlier column names instead of adding to them.
                    alCols = new ArrayList();

                    int cntr = 0;
                    String noCols = "";
                    int dCnt = 0;
                    strColData = getTokens(strLine, ",");
                    for (int incr1 = 2; incr1 < strColData.length; incr1++) {
                        cntr = 0;
                        noCols = "";
                        dCnt = 0;

                        noCols = strColData[incr1];
                        dCnt = noCols.length();
                        // Strips one character from each end. For example, "\"MP_00\"" becomes
                        // MP_00; a field of a single character would make substring throw.
                        noCols = noCols.substring(1, dCnt - 1);
                        alCols.add(noCols);
                    }
                } else if (strMString.startsWith("1")) {
                    strColData = getTokens(strLine, ",");
                    if (strColData == null || strColData.length == 0) {
                        continue;
                    }
                  for (int incr1 = 2; incr1 < strColData.length; incr1++) {
                        // Column i-2 receives field i. With columns [X, Y] and the row "1",t,5,7,
                        // the map holds X=5 and Y=7.
                        htFileData.put((String) alCols.get(incr1 - 2), strColData[incr1]);
                    }
                    
                } else {
                    strColData = getTokens(strLine, ",");
                    if (strColData == null || strColData.length <= 2) {
                        continue;
                    }

                    try {
                        // average each later sample with the value stored so far
                        for (int incr1 = 2; incr1 < strColData.length; incr1++) {
                            double dCurrValue = Double.parseDouble(strColData[incr1]);
                            // The previous value must already exist for this column. If no seed
                            // row has set it, get returns null, parseDouble throws, and the catch
                            // logs it and drops the rest of that row.
                            double dPrevValue = Double.parseDouble((String) htFileData.get((String) alCols.get(incr1 - 2)));

                            // Example: a stored 5 and a new 9 give 7.0, stored back as the string
                            // "7.0".
                            dCurrValue = ((dCurrValue + dPrevValue)/2);
                            String strDCurrVal = Double.toString(dCurrValue);
                            htFileData.put((String) alCols.get(incr1 - 2), strDCurrVal);
                        }


                    } catch (Exception e) {
                        logToErrorFile("Error", "HitachiVSPHelper.getFileData", e.toString());
                    }
                }

            }
            
        } catch (Exception e) {
            logToErrorFile("Error", "HitachiVSPHelper.getFileData", e.toString());
            return null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                logToErrorFile("Error", "HitachiVSPHelper.getFileData", e.toString());
            }
        }
        return htFileData;
    }

    /**
     * Splits on any character in delim. StringTokenizer drops empty fields, so "a,,b" gives
     * ["a","b"] and the columns after a blank field shift left by one. It returns null only if
     * tokenizing throws, for example on a null string.
     */
    private String[] getTokens(String str, String delim) {

        try {
            StringTokenizer st = new StringTokenizer(str, delim);
            String strArray[] = new String[st.countTokens()];

            int strArCntr = 0;

            while (st.hasMoreTokens()) {
                strArray[strArCntr] = st.nextToken();
                strArCntr++;
            }
            return strArray;
        } catch (Exception e) {
            logToErrorFile("Error", "HitachiVSPHelper.getTokens", "Get Tokens--->" + e.toString());
            return null;
        }
    }

    /**
     * Returns the bare file names directly inside filespath, in the unspecified order of
     * File.listFiles. If the path is not a readable directory, listFiles returns null, the length
     * access throws, and the catch logs it and returns null.
     */
    private String[] getFileNames(String filespath) {

        File fLD = null;
        File[] fls;
        String[] strFDataFiles;

        fLD = new File(filespath);
        try {
            fls = fLD.listFiles();

            strFDataFiles = new String[fls.length];
            for (int incr = 0; incr < fls.length; incr++) {
                strFDataFiles[incr] = fls[incr].getName();
            }

            return strFDataFiles;
        } catch (Exception e) {
            logToErrorFile("Error", "HitachiVSPHelper.getFileNames", e.toString());
            return null;
        }
    }

    /**
     * Starts a collection for this reporting name when enough time has passed since the last one,
     * and stores the result in san_measures. The whole method holds the syncString lock, so the
     * getters wait while the export runs.
     */
    protected void setData() {

        int HDS_SYS_TYPE = 0;
        synchronized (syncString) {

            Hashtable ht_Zones = null;
            long previousTime = 0;
            long timerDiff = 0;
            long curTime = 0;
            String strEntitySystem = this.reportingName;
            boolean dataStatus = true;

            try {
                curTime = System.currentTimeMillis();
                if (debug) {
                    printOut("Current Time in Millis--->" + curTime);
                }

                // A missing entry means this reporting name has never been collected in this JVM.
                Long lastTime = (Long) ht_lastTime.get(strEntitySystem);

                if (lastTime != null) {
                    timerDiff = curTime - lastTime.longValue();

                    if (debug) {
                        printOut("Differential Timing--->" + timerDiff);
                    }
                } else if (lastTime == null) {
                    // With no previous time the difference is the full clock value in
                    // milliseconds, which normally exceeds the threshold, so the first call
                    // collects.
                    timerDiff = curTime;
                }

            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.setData", "Last measure time taken not available " + e.toString());
                return;
            }
            if (debug) {
                printOut("Measure Period value--->" + measurePeriod);
            }

            // collect again only when 90% of the measure period has passed since the last collection
            if (timerDiff >= 0.9 * measurePeriod) {
                // dataStatus false means "collect now". For example, with measurePeriod 300000 the
                // threshold is 270000, so a difference of 280000 collects and 200000 does not.
                dataStatus = false;
                long lTemp = curTime;
                try {
                    // The time is recorded before collecting, so a failed or slow collection still
                    // waits a full period before the next attempt.
                    ht_lastTime.put(strEntitySystem, new Long(lTemp));
                    if (debug) {
                        printOut("Last Time in Millis--->" + lTemp);
                    }
                } catch (Exception e) {

                    logToErrorFile("Error", "HitachiVSPHelper.setData", "Last measure time taken not available " + e.toString());
                    return;
                }
            } else {
                dataStatus = true;
            }
            if (debug) {
                printOut("sanDataStatus: " + dataStatus);
            }
            if (!dataStatus) {
                try {

                    Hashtable ht = new Hashtable();
                    ht = getMeasures();
                    if (ht != null) {
                        // Replaces any earlier result for this reporting name as a whole. A
                        // section missing from the new result is therefore gone, not kept from the
                        // last run.
                        san_measures.put(this.reportingName, ht);
                    } else {
                        // A null result also clears stale data, so the getters return null until a
                        // later collection succeeds.
                        if (san_measures.containsKey(reportingName)) {
                            san_measures.remove(reportingName);
                        }
                        logToErrorFile("Error", "HitachiVSPHelper.setData", "Measures not available");
                    }
                    
                } catch (Exception e) {
                    logToErrorFile("Error", "HitachiVSPHelper.setData", "Measures not found :" + e.toString());
                }
            }
        }
    }

    /**
     * Returns the "port" section for this reporting name, keyed by upper-cased file name, or null
     * when nothing is stored. The lock keeps it from reading while setData is replacing the entry.
     */
    protected Hashtable getVSPPortData() throws NullPointerException {

        Hashtable htPort = null;
        Hashtable htPortData = null;


        synchronized (syncString) {

            try {
                htPortData = (Hashtable) san_measures.get(this.reportingName);
                if (htPortData != null) {
                    htPort = (Hashtable) (htPortData.get("port"));
                }
                return htPort;
            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getUspPortData", "PORT Information not found :" + e.toString());
                return null;
            }
        }
    }


    /**
     * Returns the "lun" section for this reporting name under the shared lock, or null when there
     * is no collection or no LUN data.
     */
    protected Hashtable getVSPLunData() throws NullPointerException {

        Hashtable htLunData = null;
        Hashtable htLun = null;


        synchronized (syncString) {

            try {
                htLun = (Hashtable) san_measures.get(this.reportingName);
                if (htLun != null) {
                    htLunData = (Hashtable) (htLun.get("lun"));
                }
                return htLunData;
            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getUspLunData", "LUN Information not found :" + e.toString());
                return null;
            }
        }
    }

    /**
     * Returns the "ptygrp" section built from PG_dat, or null when it is absent.
     */
    protected Hashtable getVSPParityGrpData() throws NullPointerException {
        Hashtable htParityGrp = null;
        Hashtable htMeasures = null;


        synchronized (syncString) {

            try {
                htMeasures = (Hashtable) san_measures.get(this.reportingName);
                if (htMeasures != null) {
                    htParityGrp = (Hashtable) (htMeasures.get("ptygrp"));
                }
                return htParityGrp;
            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getUspParityGrpData", "Parity Group Information not found :" + e.toString());
                return null;
            }
        }
    }

    /**
     * Returns the "ldev" section, whose values are Hashtable[] arrays keyed by metric name such as
     * "LDEV_IOPS", not plain maps.
     */
    protected Hashtable getVSPLdevData() throws NullPointerException {
        Hashtable ldevDataAll = null;
        Hashtable ldevData = null;


        synchronized (syncString) {

            try {
                ldevDataAll = (Hashtable) san_measures.get(this.reportingName);
                if (ldevDataAll != null) {
                    ldevData = (Hashtable) (ldevDataAll.get("ldev"));
                }
                return ldevData;
            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getUspLdevData", "LDEV Information not found :" + e.toString());
                return null;
            }
        }
    }

    /**
     * Returns the map for one file in the "esw" section, reached by two lookups, each of which may
     * be null.
     */
    protected Hashtable getVSPChanProcData() throws NullPointerException {
        ArrayList ly = null;

        Hashtable htProc = null;

        synchronized (syncString) {

            try {
                Hashtable ht = (Hashtable) san_measures.get(this.reportingName);
                if (ht != null) {

                    htProc = (Hashtable) (ht.get("esw"));

                    if (htProc != null) {
                        // Matches a file named PHY_Short_CHA_ESW.csv in any letter case, because
                        // the ESW reader stores upper-cased names.
                        htProc = (Hashtable) (htProc.get("PHY_SHORT_CHA_ESW.CSV"));
                    }
                }
                return htProc;
            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getUspChanProcData", "Channel adapters  -->UspChanProcData not found :" + e.toString());
                return null;
            }
        }
    }

    /**
     * Returns the "PHY_SHORT_DKA_ESW.CSV" map from the "esw" section, or null if any level is
     * missing.
     */
    protected Hashtable getVSPDiskProcData() throws NullPointerException {
        Hashtable ht = null;

        Hashtable diskProcData = null;

        synchronized (syncString) {

            try {
                ht = (Hashtable) san_measures.get(this.reportingName);
                if (ht != null) {
                    ht = (Hashtable) (ht.get("esw"));
                }
                if (ht != null) {
                    diskProcData = (Hashtable) (ht.get("PHY_SHORT_DKA_ESW.CSV"));
                }
                return diskProcData;

            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getUspDiskProcData", "Disk adapters  -->UspDiskProcData not found :" + e.toString());
                return null;
            }
        }
    }

    /**
     * Returns the "PHY_SHORT_DRR.CSV" map from the "process" section built from PhyProc_dat.
     */
    protected Hashtable getVSPDrrProcData() throws NullPointerException {
        Hashtable ht = null;

        Hashtable drrProcData = null;

        synchronized (syncString) {

            try {
                ht = (Hashtable) san_measures.get(this.reportingName);
                if (ht != null) {
                    ht = (Hashtable) (ht.get("process"));
                }
                if (ht != null) {
                    drrProcData = (Hashtable) (ht.get("PHY_SHORT_DRR.CSV"));
                }

                return drrProcData;
            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getUspDrrProcData", "Processor -->UspDRRData not found :" + e.toString());
                return null;
            }
        }
    }

    /**
     * Returns the "PHY_SHORT_MP.CSV" map from the "process" section, or null if any level is
     * missing.
     */
    protected Hashtable getVSPMProcData() throws NullPointerException {
        Hashtable ht = null;
        Hashtable microProcData = null;
        synchronized (syncString) {

            try {
                ht = (Hashtable) san_measures.get(this.reportingName);
                if (ht != null) {
                    ht = (Hashtable) (ht.get("process"));
                }
                if (ht != null) {
                    microProcData = (Hashtable) (ht.get("PHY_SHORT_MP.CSV"));
                }
                return microProcData;
            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getVSPMProcData", "Processor -->MicroProcessordata not found :" + e.toString());
                return null;
            }

        }
    }

    /**
     * Returns the "PHY_SHORT_MPA_CSW.CSV" map from the "cache" section, or null if any level is
     * missing.
     */
    protected Hashtable getCacheMemUsageTestData() throws NullPointerException {
        Hashtable htCache = null;

        Hashtable cacheAdpCmemData = null;
        synchronized (syncString) {

            try {
                htCache = (Hashtable) san_measures.get(this.reportingName);
                if (htCache != null) {
                    htCache = (Hashtable) (htCache.get("cache"));
                }
                if (htCache != null) {
                    cacheAdpCmemData = (Hashtable) (htCache.get("PHY_SHORT_MPA_CSW.CSV"));
                }

               return cacheAdpCmemData;
            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getCacheMemUsageTestData", "Cache -->CacheAdpCmemData not found :" + e.toString());
                return null;
            }

        }
    }

    /**
     * Returns the "PHY_SHORT_MPA_SMA.CSV" map from the "cache" section, or null if any level is
     * missing.
     */
    protected Hashtable getCacheAdpCmemTestData() throws NullPointerException {
        Hashtable htCache = null;
        Hashtable cacheAdpCmemTestData = null;

        synchronized (syncString) {

            try {

                htCache = (Hashtable) san_measures.get(this.reportingName);
                if (htCache != null) {
                    htCache = (Hashtable) (htCache.get("cache"));
                }
                if (htCache != null) {
                    cacheAdpCmemTestData = (Hashtable) (htCache.get("PHY_SHORT_MPA_SMA.CSV"));
                }

                return cacheAdpCmemTestData;

            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getCacheAdpCmemTestData", "Cache -->CacheAdpCmemTestData not found :" + e.toString());
                return null;
            }
        }
    }

    /**
     * Returns the "PHY_SHORT_WRITE_PENDING_RATE.CSV" map from the "cache" section, or null if any
     * level is missing.
     */
    protected Hashtable getVSPCachePRateData() throws NullPointerException {
        Hashtable htCache = null;

        Hashtable cachePendData = null;
        synchronized (syncString) {

            try {
                htCache = (Hashtable) san_measures.get(this.reportingName);
                if (htCache != null) {
                    htCache = (Hashtable) (htCache.get("cache"));
                }
                if (htCache != null) {
                    cachePendData = (Hashtable) (htCache.get("PHY_SHORT_WRITE_PENDING_RATE.CSV"));
                }

                return cachePendData;

            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getUspCachePRateData", "Cache -->USPCachePendRateData not found :" + e.toString());
                return null;
            }
        }

    }

    /**
     * Returns the "PHY_SHORT_ESW_CACHE.CSV" map from the "cache" section, or null if any level is
     * missing.
     */
    protected Hashtable getVSPCSWSMAData() throws NullPointerException {
        Hashtable htCache = null;

        Hashtable cacheAdpSwData = null;
        synchronized (syncString) {

            try {
                htCache = (Hashtable) san_measures.get(this.reportingName);
                if (htCache != null) {
                    htCache = (Hashtable) (htCache.get("cache"));
                }
                if (htCache != null) {
                    cacheAdpSwData = (Hashtable) (htCache.get("PHY_SHORT_ESW_CACHE.CSV"));
                }

                return cacheAdpSwData;

            } catch (Exception e) {
                logToErrorFile("Error", "HitachiVSPHelper.getFileMeasures", "Cache -->USPCacheChanSwData not found :" + e.toString());
                return null;
            }
        }
    }

    private void sleepForPeriod(long sleepPeriod) {

        if (sleepPeriod > 0) {
            try {
                Thread.sleep(sleepPeriod);
            } catch (Exception e) {
                System.err.println(e.getMessage());
            }

        }

    }

    /**
     * Runs one collection pass from the command line: the constructor prepares the scripts and
     * command file, and setData collects if no recent time is recorded.
     */
    public static void main(String args[]) {

        HitachiVSPHelper hva = new HitachiVSPHelper(args);
        hva.setData();
    }

    /**
     * To print out the given String
     * @param str the message to print
     */
    public void printOut(String str) {
        // The timestamp uses a 12-hour clock with an AM/PM marker, so the hour alone is ambiguous
        // without the marker.
        System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + str);
    }

    /**
     * Joins the parts of <code>s</code> split on any of the characters in
     * <code>from</code> with <code>to</code>; leading and trailing delimiters are dropped.
     * @param s string to be tokenised
     * @param from delimiter characters to be replaced
     * @param to string to replace with
     */
    public String replaceAll(String s, String from, String to) {

        String s1 = "";

        StringTokenizer st = new StringTokenizer(s, from);

        try {
            // With no token at all the input comes back unchanged. For example, ",,," split on ","
            // is returned as ",,,".
            s1 = st.nextToken();
        } catch (NoSuchElementException e) {
            return s;
        }

        // Runs of delimiters collapse into one "to". For example, replaceAll("a,,b", ",", "-")
        // gives "a-b".
        while (st.hasMoreTokens()) {
            s1 = s1 + to + st.nextToken();
        }

        return s1;
    }
}
