/*
 * Collects performance measures from a storage array by running an external Java export tool and
 * parsing the comma-separated files it writes. The constructor reads the profile parameters and
 * builds per-reporting-name paths. When they are missing, it also writes a launch script and a
 * command file under the install lib directory. setData decides, per reporting name and under a
 * shared static lock, whether enough time has passed to collect again; if so, getMeasures runs the
 * script on a worker thread, waits for it, then reads each measure directory into nested
 * hashtables. The result is cached in the static san_measures table, and the protected accessors
 * each pick one category, or one file's values, from it while holding the same lock.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/***************************************************************************************************
 * Runs the Hitachi USP performance export for a storage array and parses the generated measure
 * files (port, LUN, parity group, processor, cache and LDEV) into hashtables that are cached per
 * reporting name.
 ***************************************************************************************************/
public class HitachiUSPHelper extends GenericTest {

  /**
   * Static cache shared by every instance, keyed by reporting name, holding a table with the keys
   * port, cache, process, lun, ptygrp and ldev. Every key but ldev maps an upper-cased file name
   * to a header-to-value table; ldev maps a measure name to an array with one table per file. An
   * entry is replaced on each successful collection and removed when one fails.
   */
  public static Hashtable san_measures = new Hashtable();
  private String[] dirlist = null;
  protected long lastTime = 0; // last measure time
  /**
   * Static map from reporting name to the currentTimeMillis value at which setData last started a
   * collection for it, so every instance for the same array follows one schedule.
   */
  public static Hashtable ht_lastTime = new Hashtable(); // last measure time
  /**
   * Monitor for setData and every accessor below; because it is a static field, all instances in
   * the process lock the same object.
   */
  public static String syncString = "SAN";
  /**
   * Runs chmod on Unix; the code reads the returned list with error lines at index 1.
   */
  EgUtilities egu;
  /**
   * Script path followed by the reporting name as its only argument; getMeasures rebuilds it
   * before every run.
   */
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
   * Scratch field overwritten with the current measure file path inside each parsing loop; no
   * value in it is read across calls.
   */
  String path = "";
  String cmdpath = "";
  String debugFlag = "";
  String tmp_timeout = "";
  boolean debug = false;
  /**
   * Holds minutes while the parameter is parsed and is multiplied by 60 at the end of that step.
   */
  long timeout = 5;
  File uspBat = null;

  /***************************************************
   * Get the input parameters form the test profile
   */
  public HitachiUSPHelper(String[] args) {
    super(args);

    egu = EgUtilities.createInstance();
    // Any of these parameters may be absent; null or blank values fall back to the defaults set
    // below.
    tmp_timeout = this.getValueForParam("timeout");
    debugFlag = this.getValueForParam("debug");
    user = this.getValueForParam("userid");
    pass = this.getValueForParam("password");

    // A missing or blank timeout, or one that does not parse as a long such as "abc", leaves the
    // default of 5.
    if (tmp_timeout == null || tmp_timeout.trim().length() == 0) {
      timeout = 5;
    } else {
      try {
        timeout = Long.parseLong(tmp_timeout);
      } catch (Exception ex) {
        timeout = 5;
      }
    }

    // The default 5 becomes 300, the value handed to the worker thread in getMeasures.
    timeout = timeout * 60;

    if (debugFlag == null) {
      debug = false;
    }
    // Only "true" or "yes", in any case, turn on debug output; any other value, including "1",
    // leaves it off.
    if (debugFlag != null) {
      if (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")) {
        debug = true;
      }
    }

    // Missing credentials become empty strings, so the login line of the command file is still
    // written with both fields.
    if (user == null) {
      user = "";
    }
    if (pass == null) {
      pass = "";
    }

    // Scripts, the command file, logs and export output all live under this directory; the path
    // has no trailing slash, so every join below adds one.
    cmdpath = EgInstallInfo.getInstallDir() + "/lib"; //cmd & path does not end with a "/"

    // Without a reporting name, no paths, script or command file are prepared, and the fields keep
    // their empty defaults.
    if (reportingName == null || reportingName.trim().length() == 0) {
      logToErrorFile("Error:", "HitachiUspHelper Constructor:", "Reporting Name is null or empty");
      return;
    }
    if (debug) {
      System.out.println("[" + "HitachiUSPHelper" + "]===>Command path--->" + cmdpath);
      System.out.println("[" + "HitachiUSPHelper" + "]===>Userid--->" + user);
      System.out.println("[" + "HitachiUSPHelper" + "]===>reporting name--->" + reportingName);
    }

    // The export writes into cmdpath/reportingName, because the script changes into cmdpath and
    // the command file sets the output path to reportingName; each directory here holds one kind
    // of measure file.
    portpath = cmdpath + "/" + reportingName + "/Port_dat";
    lupath = cmdpath + "/" + reportingName + "/LU_dat";
    pgpath = cmdpath + "/" + reportingName + "/PG_dat";
    procpath = cmdpath + "/" + reportingName + "/PhyProc_dat";
    cachepath = cmdpath + "/" + reportingName + "/PhyCSW_dat";
    ldevpath = cmdpath + "/" + reportingName + "/LDEV_dat"; //Reading LDEV measures

    if (debug) {
      System.out.println("[" + "HitachiUSPHelper" + "]===>Port path--->" + portpath);
    }

    // The OS name picks which launch script is created and run.
    sys_OS = System.getProperty("os.name");
    String javaVersion = System.getProperty("java.version");
    boolean jdk15OrHigher = false;
    boolean isClientJre = true;

    // String comparison, not numeric: "1.6.0" is greater than "1.5" at the third character,
    // "1.5.0" is greater because it is longer, and "1.4.2" is less.
    if (javaVersion.compareTo("1.5") > 0) {
      jdk15OrHigher = true;
    }

    // The batch file adds -client only when this client JVM directory exists in the bundled
    // runtime.
    File fclientjre = new File(EgInstallInfo.getInstallDir() + "/jre/bin/client");
    if (!fclientjre.exists()) {
      isClientJre = false;
    }

    // Without an OS name, no script or command file is prepared and cmd stays empty.
    if (sys_OS == null) {
      logToErrorFile("Error", "HitachiUSPHelper.getMeasures", "Operating System Name not Found");
      return;
    }

    // After lower-casing, Windows is matched by prefix, while the other branch needs the exact
    // names unix or linux; any other name creates no script here.
    sys_OS = sys_OS.toLowerCase();
    if (sys_OS.startsWith("windows")) { //Check the OS name and create the launch script if it does not exist yet
      uspBat = new File(cmdpath + "/runWin.bat");
      // The script is written only when absent, so an existing file is reused unchanged on later
      // runs.
      if (!uspBat.exists()) {
        PrintWriter os = null;
        try {
          uspBat.createNewFile();
          os = new PrintWriter(new FileWriter(cmdpath + "/runWin.bat"));

          // Takes the single character before the first colon as the drive letter, e.g. C for
          // C:/app/lib; a path without a colon makes substring throw, which the catch logs before
          // the constructor returns.
          int ind = cmdpath.indexOf(":");
          String driverName = cmdpath.substring(ind - 1, ind);
          String cmdWrite = "";
          if (debug) {
            System.out.println("[HitachiUSPHelper] ===> Drive name " + driverName);
          }

          cmdWrite = cmdWrite + driverName + ":\n";
          cmdWrite = cmdWrite + "cd " + cmdpath + "\n";
          cmdWrite = cmdWrite + "if exist log%1 rmdir log%1% /S /Q\n";
          cmdWrite = cmdWrite + "set dr=%1%\n";
          cmdWrite = cmdWrite + "if exist %dr% rmdir %dr% /S /Q\n";
          cmdWrite = cmdWrite + "set s=%1%.txt\n";
          // Batch steps: switch drive and directory, delete the previous log and output
          // directories named after argument 1, then set s to reportingName.txt, so the export
          // reads that command file.
          os.println(driverName + ":");
          os.println("cd " + cmdpath);
          os.println("if exist log%1 rmdir log%1% /S /Q");
          os.println("set dr=%1%");
          os.println("if exist %dr% rmdir %dr% /S /Q");
          os.println("set s=%1%.txt");
          // Starts the export main class with both jars on the classpath, a heap limit of
          // 268435456 bytes (256 MB), the command file as md.command and a per-name log directory
          // as md.logpath.
          if (jdk15OrHigher && isClientJre) {
            os.println(EgInstallInfo.getInstallDir() + "/jre/bin/java" + " -client " + " -classpath " + "\"" + cmdpath + "/JSanExport.jar;" + cmdpath + "/JSanRmiServerEx.jar" + "\"" + " -Xmx268435456" + " -Dmd.command=" + cmdpath + "/%s% -Dmd.logpath=" + cmdpath + "/log%1% sanproject.getmondat.RJMdMain");
          } else {
            os.println(EgInstallInfo.getInstallDir() + "/jre/bin/java" + " -classpath " + "\"" + cmdpath + "/JSanExport.jar;" + cmdpath + "/JSanRmiServerEx.jar" + "\"" + " -Xmx268435456" + " -Dmd.command=" + cmdpath + "/%s% -Dmd.logpath=" + cmdpath + "/log%1% sanproject.getmondat.RJMdMain");
          }
          os.close();
        } catch (Exception e) {
          logToErrorFile("Error", "HitachiUSPHelper.getMeasures", "runWin.bat file creation problem " + e.toString());
          return;
        } finally {
          try {
            if (os != null) {
              os.close();
              os = null;
            }
          } catch (Exception ee) {
          }
        }
        cmd = cmdpath + "/runWin.bat" + " " + reportingName;
      } else { //Launch script already exists, only build the command
        cmd = cmdpath + "/runWin.bat" + " " + reportingName;
      }
    } else if (sys_OS.equalsIgnoreCase("UNIX") || sys_OS.equalsIgnoreCase("LINUX")) {
      // Creation of runWin.sh if not existed for Platforms other than windows
      uspBat = new File(cmdpath + "/runWin.sh");
      if (!uspBat.exists()) {
        String s_StartCtrl = "";
        BufferedWriter os = null;
        try {
          uspBat.createNewFile();
          // The shell script changes into cmdpath, removes only the previous log directory, and
          // runs the same export class with the java found on the PATH; unlike the batch file, it
          // leaves the earlier output directory in place.
          os = new BufferedWriter(new FileWriter(EgInstallInfo.getInstallDir() + "/lib" + "/runWin.sh"));
          if (debug) {
            System.out.println("[HitachiUSPHelper] ===> runWin Path ===> " + cmdpath);
          }
          String cmdWrite = "";
          cmdWrite = "#!/bin/sh\n";
          cmdWrite = cmdWrite + "cd " + cmdpath + "\n";
          cmdWrite = cmdWrite + "if [ -d \"log$1\" ]; then rm -rf \"log$1\"; fi\n";
          cmdWrite = cmdWrite + "s=$1.txt\n";

          // On Unix the -client flag depends only on the version check, not on the client JVM
          // directory.
          if (jdk15OrHigher) {
            s_StartCtrl = cmdWrite + "java -client -classpath \"" + cmdpath + "/JSanExport.jar:" + cmdpath + "/JSanRmiServerEx.jar\" -Xmx268435456 -Dmd.command=" + cmdpath + "/$s -Dmd.logpath=" + cmdpath + "/log$1 sanproject.getmondat.RJMdMain\n";
          } else {
            s_StartCtrl = cmdWrite + "java -classpath \"" + cmdpath + "/JSanExport.jar:" + cmdpath + "/JSanRmiServerEx.jar\" -Xmx268435456 -Dmd.command=" + cmdpath + "/$s -Dmd.logpath=" + cmdpath + "/log$1 sanproject.getmondat.RJMdMain\n";
          }
          os.write(s_StartCtrl);
          os.close();
          // The command line runs the script directly, so it must be executable; mode 755 grants
          // that.
          String permissionStr = "chmod 755 " + cmdpath + "/runWin.sh";
          ArrayList lres = egu.getExecOutputLines(permissionStr);
          if (lres != null) {
            // Any line in the error list is logged, but construction continues and the script is
            // used as written.
            ArrayList lErr = (ArrayList) lres.get(1);
            if (lErr != null && lErr.size() > 0) {
              logToErrorFile("Error", "HitachiUSPHelper.execCommand", "Batch File permission error " + lErr);
            }
          }
          cmd = cmdpath + "/runWin.sh" + " " + reportingName;
        } catch (Exception e) {
          logToErrorFile("Error", "HitachiUSPHelper.getMeasures", "runWin.sh script file creation problem " + e.toString());
          return;
        } finally {
          try {
            if (os != null) {
              os.close();
              os = null;
            }
          } catch (Exception ee) {
          }
        }
      } else {
        cmd = cmdpath + "/runWin.sh" + " " + reportingName;
      }
    }

    // The command file drives the export; like the scripts, it is written only when absent, so
    // changed host, user or password values take effect only after the file is removed.
    File txtFile = new File(cmdpath + "/" + reportingName + ".txt");
    if (!txtFile.exists()) {
      PrintWriter tpw = null;
      try {
        txtFile.createNewFile();
        tpw = new PrintWriter(new FileWriter(cmdpath + "/" + reportingName + ".txt"));

        // On Unix the file is limited to owner read and write (600), since it holds the login
        // password in plain text.
        if (sys_OS.equalsIgnoreCase("UNIX") || sys_OS.equalsIgnoreCase("LINUX")) {
          String permissionStr = "chmod 600 " + cmdpath + "/" + reportingName + ".txt";
          ArrayList lres = egu.getExecOutputLines(permissionStr);
          if (lres != null) {
            ArrayList lErr = (ArrayList) lres.get(1);
            if (lErr != null && lErr.size() > 0) {
              logToErrorFile("Error", "HitachiUSPHelper.execCommand", "File permission error " + lErr);
            }
          }
        }
        
        // A null target host would otherwise print as "null" in the address line.
        if (this.targetHost == null) {
          this.targetHost = "";
        }
        // Lines in order: the array address from targetHost, the login, a short range setting,
        // show, the groups to export, the output directory reportingName relative to cmdpath, the
        // output options, and apply.
        tpw.println("svpip " + targetHost);
        tpw.println("login " + user + " " + pass);
        tpw.println("shortrange -0002:");
        tpw.println("show");
        tpw.println("group PhyPG Short");
        tpw.println("group PhyLDEV Short");
        tpw.println("group PhyProc Short");
        tpw.println("group PhyExG");
        tpw.println("group PhyExLDEV");
        tpw.println("group PhyCSW Short");
        tpw.println("group PG");
        tpw.println("group LDEV");
        tpw.println("group Port");
        tpw.println("group PortWWN");
        tpw.println("group LU");
        tpw.println("outpath " + reportingName);
        tpw.println("option nocompress clear");
        tpw.println("apply");

        tpw.close();
        cmd = cmdpath + "/runWin.bat" + " " + reportingName;
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getMeasures", "Batch File creation problem " + e.toString());
        return;
      } finally {
        try {
          if (tpw != null) {
            tpw.close();
            tpw = null;
          }
        } catch (Exception ee) {
        }
      }
    }

    // Matches the md.command and md.logpath values the scripts pass to java for this reporting
    // name: cmdpath/reportingName.txt and cmdpath/logreportingName; it goes to the worker thread
    // with the command.
    processName = "-Dmd.command=" + cmdpath + "/" + reportingName + ".txt" + " " + "-Dmd.logpath=" + cmdpath + "/log" + reportingName;

    if (debug) {
      System.out.println("[" + "HitachiUSPHelper" + "]===>Process Name--->" + processName.toUpperCase());
    }

  }

  /*******************************************************************
   * Runs the export command and collects the port, LUN, parity group,
   * processor, cache and LDEV measures from the generated files.
   *******************************************************************/
  private Hashtable getMeasures() {

    // The result is keyed port, cache, process, lun, ptygrp and ldev; a category whose reader
    // returns null is left out, so callers may find only some keys.
    Hashtable portHt = null;
    Hashtable lunHt = null;
    Hashtable grpHt = null;
    Hashtable procHt = null;
    Hashtable cacheHt = null;
    Hashtable ldevHt = null;
    Hashtable measures = new Hashtable();

    try {
      // Rebuilt from sys_OS on each run, so the command names the script for this platform; any OS
      // name other than unix or linux gets the batch file.
      if (sys_OS.equalsIgnoreCase("UNIX") || sys_OS.equalsIgnoreCase("LINUX")) {
        cmd = cmdpath + "/runWin.sh" + " " + reportingName;
      } else {
        cmd = cmdpath + "/runWin.bat" + " " + reportingName;
      }

      HitachiUSPThread thread = null;
      try {
        if (debug) {
          System.out.println("[" + "HitachiUSPHelper" + "].getMeasures() ===> Executable Command===>" + cmd);
        }
        // start followed by join makes this call block until the worker thread ends, so the
        // measure files are read only after the export has finished or timed out.
        thread = new HitachiUSPThread(cmd, timeout, processName, debug); // instantiate a new thread class object
        if (debug) {
          System.out.println("[" + "HitachiUSPHelper" + "].getMeasures() ===> Going to invoke the Execution Thread " + new Date());
        }
        thread.t.start(); // start the thread..run
        thread.t.join(); // wait for the thread to die...i.e. run method to complete
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getMeasures", e.toString());
        return null;
      }

      // Index 1 of the thread output is read as the error lines; a null output or one with fewer
      // than two entries skips the check, and parsing goes ahead.
      ArrayList cmdOutput = thread.output;

      if (cmdOutput != null && cmdOutput.size() > 1) {
        ArrayList lErr = (ArrayList) cmdOutput.get(1);
        if (lErr != null && lErr.size() > 0) {
          // On a command error, the cached measures for this name are dropped, so accessors return
          // null rather than values from an earlier run.
          if (san_measures.containsKey(reportingName)) {
            san_measures.remove(reportingName);
          }
          logToErrorFile("Error", "HitachiUSPHelper.getMeasures", "Command Execution error" + lErr);
          if (debug) {
            System.out.println("[HitachiUSPHelper]===>Command Excecution Error");
          }
          return null;
        }
      }

      // Each reader works on files already on disk and is independent of the others; a missing or
      // short directory yields null for its category only.
      portHt = getPortData();
      if (debug && portHt != null) {
        System.out.println("PORT DATA===>" + portHt.size());
      }

      lunHt = getLunData();
      if (debug && lunHt != null) {
        System.out.println("LUN DATA===>" + lunHt.size());
      }

      grpHt = getParGrpData();
      if (debug && grpHt != null) {
        System.out.println("PARITY GROUP DATA===>" + grpHt.size());
      }

      procHt = getProcessorData();
      if (debug && procHt != null) {
        System.out.println("PROCESSOR DATA===>" + procHt.size());
      }

      cacheHt = getCacheData();
      if (debug && cacheHt != null) {
        System.out.println("CACHE DATA===>" + cacheHt.size());
      }
      ldevHt = getLogParData();
      if (debug && ldevHt != null) {
        System.out.println("LDEV DATA SIZE===>" + ldevHt.size());
      }

      // Only non-null categories are stored, so an empty but present directory still yields an
      // entry, possibly an empty table.
      if (portHt != null) {
        measures.put("port", portHt);
      }
      if (cacheHt != null) {
        measures.put("cache", cacheHt);
      }
      if (procHt != null) {
        measures.put("process", procHt);
      }
      if (lunHt != null) {
        measures.put("lun", lunHt);
      }
      if (grpHt != null) {
        measures.put("ptygrp", grpHt);
      }
      if (ldevHt != null) {
        measures.put("ldev", ldevHt);
      }

    } catch (Exception e) {
      // Any unexpected exception discards the partial results; setData then removes the cached
      // entry for this name.
      return null;
    }

    return measures;
  }

  /************************************************************************************
   * Reads the LDEV measure directories below LDEV_dat
   ************************************************************************************
   **/
  private Hashtable getLogParData() {

    // Returns null only when LDEV_dat is missing; otherwise it returns a table, possibly empty,
    // with one entry per measure subdirectory that could be read.
    File uspLdevDir = new File(ldevpath);
    if (!uspLdevDir.exists()) {
      logToErrorFile("Error:", "HitachiUSPHelper.getLogParData", "Logical parity group information not available");
      return null;
    }

    Hashtable logParHt = new Hashtable();
    Hashtable[] avedrivedata = new Hashtable[0];

    // Nine subdirectories are read in turn, each into an array of per-file tables stored under its
    // directory name; a missing or unlistable subdirectory is logged and left out.
    String ldevPath = cmdpath + "/" + reportingName + "/LDEV_dat" + "/LDEV_IOPS";
    String transRatePath = cmdpath + "/" + reportingName + "/LDEV_dat" + "/LDEV_TransRate";
    String readIopsPath = cmdpath + "/" + reportingName + "/LDEV_dat" + "/LDEV_Read_IOPS";
    String writeIopsPath = cmdpath + "/" + reportingName + "/LDEV_dat" + "/LDEV_Write_IOPS";
    String readHitPath = cmdpath + "/" + reportingName + "/LDEV_dat" + "/LDEV_Read_Hit";
    String writeHitPath = cmdpath + "/" + reportingName + "/LDEV_dat" + "/LDEV_Write_Hit";
    String C2DPath = cmdpath + "/" + reportingName + "/LDEV_dat" + "/LDEV_C2D_Trans";
    String D2CPath = cmdpath + "/" + reportingName + "/LDEV_dat" + "/LDEV_BackTrans";
    String RespPath = cmdpath + "/" + reportingName + "/LDEV_dat" + "/LDEV_Response";

    //Getting LDEV_IOPS performance measures

    avedrivedata = getLdev33Measures(ldevPath);
    if (avedrivedata != null) {
      logParHt.put("LDEV_IOPS", avedrivedata);
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLogParData", "Logical parity group -->LDEV_IOPS not avaialable");
    }

    avedrivedata = getLdev33Measures(transRatePath);
    if (avedrivedata != null) {
      logParHt.put("LDEV_TransRate", avedrivedata);
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLogParData", "Logical parity group -->LDEV_TransRate not avaialable");
    }

    avedrivedata = getLdev33Measures(readIopsPath);
    if (avedrivedata != null) {
      logParHt.put("LDEV_Read_IOPS", avedrivedata);
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLogParData", "Logical parity group -->LDEV_Read_IOPS not avaialable");
    }

    avedrivedata = getLdev33Measures(writeIopsPath);
    if (avedrivedata != null) {
      logParHt.put("LDEV_Write_IOPS", avedrivedata);
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLogParData", "Logical parity group -->LDEV_Write_IOPS not avaialable");
    }

    avedrivedata = getLdev33Measures(readHitPath);
    if (avedrivedata != null) {
      logParHt.put("LDEV_Read_Hit", avedrivedata);
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLogParData", "Logical parity group -->LDEV_Read_Hit not avaialable");
    }

    avedrivedata = getLdev33Measures(writeHitPath);
    if (avedrivedata != null) {
      logParHt.put("LDEV_Write_Hit", avedrivedata);
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLogParData", "Logical parity group -->LDEV_Write_Hit not avaialable");
    }

    avedrivedata = getLdev33Measures(C2DPath);
    if (avedrivedata != null) {
      logParHt.put("LDEV_C2D_Trans", avedrivedata);
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLogParData", "Logical parity group -->LDEV_C2D_Trans not avaialable");
    }

    avedrivedata = getLdev33Measures(D2CPath);
    if (avedrivedata != null) {
      logParHt.put("LDEV_BackTrans", avedrivedata);
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLogParData", "Logical parity group -->LDEV_D2CS_Trans not avaialable");
    }

    avedrivedata = getLdev33Measures(RespPath);
    if (avedrivedata != null) {
      logParHt.put("LDEV_Response", avedrivedata);
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLogParData", "Logical parity group -->LDEV_Response not avaialable");
    }

    // Keys here match the subdirectory names, e.g. LDEV_IOPS, and the ldev accessor hands this
    // table to callers as is.
    return logParHt;

  }

  /*************************************************************************************************
   * This method gets the data for every measure file present in the given LDEV directory;
   * each individual measure file is passed to getParityGrpFileData() for further processing
   **************************************************************************************************/
  private Hashtable[] getLdev33Measures(String ldevPath) {

    // Returns null when the directory is missing or cannot be listed; otherwise it returns one
    // slot per directory entry, in the order listFiles gives.
    File ldrivedir = null;
    Hashtable[] ldevdata = null;
    String[] fileNames = null;

    ldrivedir = new File(ldevPath);
    if (ldrivedir.exists()) {
      fileNames = getFileNames(ldevPath);
      if (fileNames != null) {
        int nfiles = fileNames.length;
        ldevdata = new Hashtable[nfiles];
        for (int j = 0; j < nfiles; j++) {
          ldevdata[j] = new Hashtable();
          path = ldevPath + "/" + fileNames[j];
          try {
            // getParityGrpFileData returns null on a read failure, so a slot can end up null; the
            // empty table set just before survives only if the call itself throws.
            ldevdata[j] = getParityGrpFileData(path);
          } catch (Exception e) {
            logToErrorFile("Error", "HitachiUSPHelper.getLdev33Measures", "LDEV measure file not available--->" + fileNames[j]);
          }
        }
      } else {
        logToErrorFile("Error", "HitachiUSPHelper.getLdev33Measures", "LDEV measures file not available");
        return null;
      }

    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLdev33Measures", "LDEV directory not available");
      return null;
    }

    return ldevdata;
  }

  /*****************************************************************
   * This method will parse the files that are present in PORT_dat
   * Files present in the PORT_dat directory is returned from this
   * method and checks whether the path is existing or not and then
   * passes the path of each individual input files to getFileData
   * method for further process.
   ****************************************************************/
  private Hashtable getPortData() {

    // Maps each file name, upper-cased and trimmed, to its parsed header table; a file a.csv is
    // stored as A.CSV.
    File ddrivedir = null;
    Hashtable ddrivedata = new Hashtable();
    String[] fileNames;
    String fileName = "";

    ddrivedir = new File(portpath);
    if (ddrivedir.exists()) {
      fileNames = getFileNames(portpath);
      if (debug) {
        System.out.println("Port files size--->" + fileNames.length);
      }
      // At least three entries are required; with fewer, the whole port category is dropped and no
      // file is read.
      if (fileNames != null && fileNames.length >= 3) {
        String portfileData = "";
        for (int j = 0; j < fileNames.length; j++) {
          fileName = fileNames[j].toUpperCase().trim();
          {
            path = portpath + "/" + fileNames[j];
            Hashtable fileData = getFileData(path);
            // A file that cannot be read is logged and skipped, while the other files still go
            // into the table.
            if (fileData == null) {
              logToErrorFile("Error", "HitachiUSPHelper.getPortData", "Port Information-->Port_IOPS file not available");
            } else {
              portfileData = fileName;
              ddrivedata.put(portfileData, fileData);
            }
          }
        }
      } else {
        logToErrorFile("Error", "HitachiUSPHelper.getPortData", "Port information measure files not available");
        return null;
      }
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getPortData", "Port information not available");
      return null;
    }
    // Returns a table that may be empty if every file failed to parse.
    return ddrivedata;
  }

  /*******************************************************************
   * This method will parse the files that are present in PhyCSW_dat
   * folder and returns to calling process andd checks whether the 
   * path is existing or not
   ******************************************************************/
  private Hashtable getCacheData() {

    // Same layout as the port reader, for the cache directory; the cache accessors look up fixed
    // upper-cased CSV names, so the trim and upper-casing must produce exactly those keys.
    File ddrivedir = null;
    Hashtable ddrivedata = new Hashtable();
    String[] fileNames;
    String fileName = "";

    ddrivedir = new File(cachepath);
    if (ddrivedir.exists()) {
      fileNames = getFileNames(cachepath);
      if (debug) {
        System.out.println("cache files size--->" + fileNames.length);
      }
      // Like the port reader, this needs at least three entries before any file is read.
      if (fileNames != null && fileNames.length >= 3) {
        String procfileData = "";
        for (int j = 0; j < fileNames.length; j++) {
          fileName = fileNames[j].toUpperCase().trim();
          path = cachepath + "/" + fileNames[j];
          Hashtable fileData = getFileData(path);
          if (fileData == null) {
            logToErrorFile("Error", "HitachiUSPHelper.getCacheData", "Cache Information-->PHY_Short_CSW_CMA file not available");
          } else {
            procfileData = fileName;
            ddrivedata.put(procfileData, fileData);
          }
        }
      } else {
        logToErrorFile("Error", "HitachiUSPHelper.getCacheData", "Cache measure files not available");
        return null;
      }
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getCacheData", "Cache information not available");
      return null;
    }
    return ddrivedata;
  }

  /*******************************************************************
   * This method will parse the files that are present in PhyProc_dat
   * folder and returns to calling process andd checks whether the 
   * path is existing or not
   ******************************************************************/
  private Hashtable getProcessorData() {

    // Reads the processor directory into a table keyed by upper-cased file name; names are not
    // trimmed here, unlike in the port and cache readers.
    File ddrivedir = null;
    Hashtable ddrivedata = new Hashtable();
    String[] fileNames;
    String fileName = "";

    ddrivedir = new File(procpath);
    if (ddrivedir.exists()) {
      fileNames = getFileNames(procpath);
      if (debug) {
        System.out.println("Proccessor files size--->" + fileNames.length);
      }
      // With fewer than three entries, the processor category is dropped, so all three processor
      // accessors return null.
      if (fileNames != null && fileNames.length >= 3) {
        String procfileData = "";
        for (int j = 0; j < fileNames.length; j++) {
          fileName = fileNames[j].toUpperCase();
          path = procpath + "/" + fileNames[j];
          Hashtable fileData = getFileData(path);
          if (fileData == null) {
            logToErrorFile("Error", "HitachiUSPHelper.getProcessorData", "Processor Information-->PHY_Short_CHP file not available");
          } else {
            procfileData = fileName;
            ddrivedata.put(procfileData, fileData);
          }
        }
      } else {
        logToErrorFile("Error", "HitachiUSPHelper.getProcessorData", "Processor measure files not available");
        return null;
      }
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getProcessorData", "Processor information not available");
      return null;
    }
    return ddrivedata;
  }

  /*******************************************************************
   * This method will parse the files that are present in LU_dat 
   * folder and returns to calling process andd checks whether the 
   * path is existing or not
   ******************************************************************/
  private Hashtable getLunData() {

    // Reads the LUN directory into a table keyed by upper-cased file name, returning null when the
    // directory is missing or short.
    File ddrivedir = null;
    Hashtable ddrivedata = new Hashtable();
    String[] fileNames;
    String fileName = "";

    ddrivedir = new File(lupath);
    if (ddrivedir.exists()) {
      fileNames = getFileNames(lupath);
      if (debug) {
        System.out.println("LUN files size--->" + fileNames.length);
      }
      // The LUN and parity group readers both need at least fourteen entries before any file is
      // read.
      if (fileNames != null && fileNames.length >= 14) {
        for (int j = 0; j < fileNames.length; j++) {
          fileName = fileNames[j].toUpperCase();
          path = lupath + "/" + fileNames[j];
          Hashtable fileData = getFileData(path);
          if (fileData == null) {
            logToErrorFile("Error", "HitachiUSPHelper.getLunData", "LUN Information-->LU_IOPS file not available");
          } else {
            ddrivedata.put(fileName, fileData);
          }
        }
      } else {
        logToErrorFile("Error", "HitachiUSPHelper.getLunData", "Lun measure files not available");
        return null;
      }
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLunData", "Lun information not available");
      return null;
    }
    return ddrivedata;
  }

  /**********************************************************************
   * This method will parse the files that are present in PG_dat direcs
   * tory and returns to calling process andd checks whether the path 
   * is existing or not
   *********************************************************************/
  private Hashtable getParGrpData() {

    // Reads the parity group directory into a table keyed by upper-cased file name, with the same
    // fourteen-entry minimum as the LUN reader.
    File ddrivedir = null;
    Hashtable ddrivedata = new Hashtable();
    String[] fileNames;
    String fileName = "";

    ddrivedir = new File(pgpath);
    if (ddrivedir.exists()) {
      fileNames = getFileNames(pgpath);
      if (debug) {
        System.out.println("Parity Group files size--->" + fileNames.length);
      }
      if (fileNames != null && fileNames.length >= 14) {
        for (int j = 0; j < fileNames.length; j++) {
          fileName = fileNames[j].toUpperCase();
          path = pgpath + "/" + fileNames[j];
          Hashtable fileData = getFileData(path);
          if (fileData == null) {
            logToErrorFile("Error", "HitachiUSPHelper.getLunData", "Parity Group -->PG_IOPS file not available");
          } else {
            ddrivedata.put(fileName, fileData);
          }
        }
      } else {
        logToErrorFile("Error", "HitachiUSPHelper.getLunData", "Parity Group measures file not available");
        return null;
      }
    } else {
      logToErrorFile("Error", "HitachiUSPHelper.getLunData", "Parity Group Throughput Information not available");
      return null;
    }
    return ddrivedata;
  }

  /*************************************************************************
   * This method will read the LDEV measure file passed from getLdev33Measures
   * and stores its values, keyed by LDEV name and header, in a hashtable.
   ************************************************************************/
  private Hashtable getParityGrpFileData(String rfileName) {

    // Parses one LDEV measure file line by line into a table keyed by ldevName, an underscore, and
    // the header name; it returns null if the file cannot be opened or a line throws outside the
    // per-row try.
    String modeofcomm = "";
    String connectMode = "";
    String driveType = "";
    BufferedReader br = null;
    FileReader fr;
    ArrayList cmdOutput = new ArrayList();
    Hashtable driveData = new Hashtable();
    String[] tokens;
    String tempStr = "";
    ArrayList headerNames = null;
    String ldevName = "";

    try {
      fr = new FileReader(rfileName);
      br = new BufferedReader(fr);
      String rLine = "";
      headerNames = new ArrayList();
      String currentLogicDevice = "";
      String perf_str_type = "";
      while ((rLine = br.readLine()) != null) {
        if (rLine != null && rLine.length() != 0) {
          // Each non-empty line is classified by its second and third characters; a non-empty line
          // shorter than three characters makes substring throw, and the outer catch returns null
          // for the whole file.
          perf_str_type = rLine.substring(1, 3);
          if (rLine.startsWith("LDEV")) {
            currentLogicDevice = rLine;
            // The device name is the text between the last underscore and the last dot of the LDEV
            // line, e.g. LDEV_A_B.csv gives B; it prefixes every key until the next LDEV line.
            ldevName = currentLogicDevice.substring(currentLogicDevice.lastIndexOf("_") + 1, currentLogicDevice.lastIndexOf("."));
            continue;
          } else if (perf_str_type.startsWith("No")) { // if current section is for the head list
            // The first two columns are skipped, and each remaining name loses its first and last
            // character, e.g. a quoted IOPS token becomes IOPS; names from a later header line are
            // appended to the same list.
            tokens = getTokens(rLine, ",");
            for (int i = 2; i < tokens.length; i++) {
              int tokenLen = tokens[i].length();
              tempStr = tokens[i].substring(1, tokenLen - 1);
              headerNames.add(tempStr);
            }
            continue;
          } else if (perf_str_type.startsWith("1")) { // if current section is for the data of the first minute
            tokens = getTokens(rLine, ",");
            if (tokens == null || tokens.length == 0) {
              continue;
            }
            for (int i = 2; i < tokens.length; i++) {
              // Column i pairs with header i-2 because both skip the first two columns; a row with
              // more columns than headers throws here, and the file yields null.
              driveData.put(ldevName + "_" + (String) headerNames.get(i - 2), tokens[i]);
            }
            continue;
          } else {
            tokens = getTokens(rLine, ",");
            if (tokens != null && tokens.length > 2) {
              try {
                for (int i = 2; i < tokens.length; i++) {
                  // Each later row is folded in as a running pairwise average: values 10, 20 and
                  // 30 store 10, then 15.0, then 22.5. A non-numeric value, or a column with no
                  // first-row value, stops that row only; columns before it keep their update.
                  String avg = Double.toString((Double.parseDouble(tokens[i]) + Double.parseDouble((String) driveData.get(ldevName + "_" + (String) headerNames.get(i - 2)))) / 2);
                  driveData.put((ldevName + "_" + headerNames.get(i - 2)), avg);
                }
              } catch (Exception e) {
                logToErrorFile("Error", "HitachiUSPHelper.getParityGrpFileData", e.toString());
              }
            }
          }
        }
      }
    } catch (Exception e) {
      logToErrorFile("Error", "HitachiUSPHelper.getParityGrpFileData", "Get Parity Group File data--->" + e.toString());
      return null;
    } finally {
      try {
        if (br != null) {
          br.close();
        }
      } catch (IOException e) {
        logToErrorFile("Error", "HitachiUSPHelper.getParityGrpFileData", e.toString());
      }
    }

    // Returns the table even if no data line matched, in which case it is empty.
    return driveData;
  }

  /**
   * Reads a whole port, cache, processor, LUN or parity group file into memory, then applies the
   * same line rules as the LDEV parser, with plain header names as keys; it returns null if the
   * file cannot be opened or a line throws outside the per-row try.
   */
  private Hashtable getFileData(String rfileName) {

    String modeofcomm = "";
    String connectMode = "";
    String driveType = "";
    BufferedReader br = null;
    FileReader fr;
    ArrayList cmdOutput = new ArrayList();
    Hashtable driveData = new Hashtable();
    String[] tokens;
    ArrayList headerNames = new ArrayList();

    try {
      fr = new FileReader(rfileName);
      br = new BufferedReader(fr);
      String rLine = "";
      while ((rLine = br.readLine()) != null) {
        cmdOutput.add(rLine);
      }
      for (int a = 0; a < cmdOutput.size(); a++) {
        String checkStr = (String) cmdOutput.get(a);

        if (checkStr != null && checkStr.length() != 0) {
          // As in the LDEV parser, a non-empty line shorter than three characters throws here and
          // the whole file yields null.
          String perf_str_type = checkStr.substring(1, 3);
          if (perf_str_type.startsWith("No")) {
            // A header line resets the name list, so a later header replaces the column names
            // instead of extending them.
            headerNames = new ArrayList();
            tokens = getTokens(checkStr, ",");
            for (int i = 2; i < tokens.length; i++) {
              int tokenLen = tokens[i].length();
              String tempStr = tokens[i].substring(1, tokenLen - 1);
              headerNames.add(tempStr);
            }
          } else if (perf_str_type.startsWith("1")) {
            tokens = getTokens(checkStr, ",");
            if (tokens == null || tokens.length == 0) {
              continue;
            }
            // First-row values are stored as the raw strings from the file and become doubles only
            // once a later row is averaged in.
            for (int i = 2; i < tokens.length; i++) {
              driveData.put((String) headerNames.get(i - 2), tokens[i]);
            }
          } else {
            tokens = getTokens(checkStr, ",");
            if (tokens != null && tokens.length > 2) {
              try {
                for (int i = 2; i < tokens.length; i++) {
                  // Same running average as the LDEV parser: rows holding 4 and then 8 store
                  // "6.0"; a parse failure stops the rest of that row only.
                  String avg = Double.toString((Double.parseDouble(tokens[i]) + Double.parseDouble((String) driveData.get((String) headerNames.get(i - 2)))) / 2);
                  driveData.put(((String) headerNames.get(i - 2)), avg);
                }
              } catch (Exception e) {
                logToErrorFile("Error", "HitachiUSPHelper.getFileData", e.toString());
              }
            }
          }
        }
      }
    } catch (Exception e) {
      logToErrorFile("Error", "HitachiUSPHelper.getFileData", e.toString());
      return null;
    } finally {
      try {
        if (br != null) {
          br.close();
        }
      } catch (IOException e) {
        logToErrorFile("Error", "HitachiUSPHelper.getFileData", e.toString());
      }
    }

    return driveData;
  }

  /**
   * Splits on any character in delimeter; StringTokenizer drops empty fields, so "a,,b" yields two
   * tokens and later columns shift left against the header list. It returns null only if
   * tokenizing throws.
   */
  private String[] getTokens(String value, String delimeter) {
    StringTokenizer st;
    String token = "";
    String[] arr;
    try {
      st = new StringTokenizer(value, delimeter);
      arr = new String[st.countTokens()];
      int j = 0;
      while (st.hasMoreTokens()) {
        token = st.nextToken();
        arr[j] = token;
        j++;

      }
    } catch (Exception e) {
      logToErrorFile("Error", "HitachiUSPHelper.getTokens", "Get Tokens--->" + e.toString());
      return null;
    }
    return arr;
  }

  /**
   * listFiles returns null when the path is not a directory or cannot be read; the resulting
   * exception is caught and null is returned, which every caller treats as no files. The order is
   * whatever listFiles gives.
   */
  private String[] getFileNames(String filepath) {
    String[] fileNames = null;
    File curFile = null;
    curFile = new File(filepath);
    try {
      File[] fileList = curFile.listFiles();
      fileNames = new String[fileList.length];
      for (int i = 0; i < fileNames.length; i++) {
        fileNames[i] = fileList[i].getName();
      }
    } catch (Exception e) {
      logToErrorFile("Error", "HitachiUSPHelper.getFileNames", e.toString());
      return null;
    }
    return fileNames;
  }

  /******************************************************************************
   * This function is for storing the measure values of all the RAID IO Controllers 
   * and Disks
   ******************************************************************************/
  protected void setData() {

    long sleep_time = 0;
    long elapsed = 0;
    long currentTimeMillis = 0;

    // The whole check-and-collect runs under the shared lock, so two tests for the same reporting
    // name cannot start the export at once, and accessors wait while a collection runs.
    synchronized (HitachiUSPHelper.syncString) {
      String reportingName = this.reportingName;
      try {
        currentTimeMillis = System.currentTimeMillis();
        if (debug) {
          System.out.println("Current Time in Millis--->" + currentTimeMillis);
        }
        // elapsed is the number of milliseconds since the last collection for this name; with no
        // record it is set to the current time itself, a very large value, so the first call
        // normally goes on to collect.
        Long lastmeasTime = (Long) ht_lastTime.get(reportingName);
        if (lastmeasTime != null) {
          elapsed = currentTimeMillis - lastmeasTime.longValue(); // msec
          if (debug) {
            System.out.println("Differential Timing--->" + elapsed);
          }
        } else if (lastmeasTime == null) {
          elapsed = currentTimeMillis;
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.setData", "Last measure time taken not available " + e.toString());
        return;
      }

      // a new collection is started once 90% of the measure period has elapsed
      if (debug) {
        System.out.println("Measure Period value--->" + measurePeriod);
      }
      boolean sanDataStatus = false;
      // Collects once elapsed reaches 90% of measurePeriod: with measurePeriod 300000, the
      // threshold is 270000, so a call 280000 ms after the last collection runs the export, and
      // one after 200000 ms reuses the cache.
      if (elapsed >= 0.9 * measurePeriod) {
        sanDataStatus = false;
        long tmp_lastTime = currentTimeMillis;
        try {
          // The start time is recorded before getMeasures runs, so a failed collection still waits
          // a full period instead of retrying on every call.
          ht_lastTime.put(reportingName, new Long(tmp_lastTime));
          if (debug) {
            System.out.println("Last Time in Millis--->" + tmp_lastTime);
          }
        } catch (Exception e) {
          logToErrorFile("Error", "HitachiUSPHelper.setData", "Last measure time taken not available " + e.toString());
          return;
        }
      } else {
        // Within the period, nothing runs and the cached measures stay as they are.
        sanDataStatus = true;
      }
      if (debug) {
        System.out.println("sanDataStatus: " + sanDataStatus);
      }
      if (sanDataStatus == false) {
        try {
          Hashtable measures = new Hashtable();
          measures = getMeasures();
          if (measures != null) {
            // The whole entry is replaced at once, so a reader sees either the previous or the new
            // set of categories.
            san_measures.put(reportingName, measures);
          } else {
            if (san_measures.containsKey(reportingName)) {
              san_measures.remove(reportingName);
            }
            logToErrorFile("Error", "HitachiUSPHelper.setData", "Measures not available");
          }
        } catch (Exception e) {
          logToErrorFile("Error", "HitachiUSPHelper.setData", "Measures not found :" + e.toString());
        }
      }
    }
  }

  /******************************************************************
   * Access Method for returning the port values.
   * Input is reporting name
   ******************************************************************/
  protected Hashtable getUspPortData() throws NullPointerException {

    // Reads under the same lock as setData; it returns null when nothing is cached for this name
    // or the last collection left out the port category.
    String reportingName = this.reportingName;
    Hashtable measureFileData = null;
    Hashtable finalData = null;
    synchronized (HitachiUSPHelper.syncString) {
      try {
        measureFileData = (Hashtable) san_measures.get(reportingName);
        if (measureFileData != null) {
          finalData = (Hashtable) measureFileData.get("port");
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getUspPortData", "PORT Information not found :" + e.toString());
        return null;
      }
    }
    return finalData;
  }

  /******************************************************************
   * Access Method for returning the LUN values.
   * Input is reporting name 
   ******************************************************************/
  protected Hashtable getUspLunData() throws NullPointerException {

    // Returns the LUN table keyed by upper-cased file name, or null when no collection for this
    // name produced one.
    String reportingName = this.reportingName;
    Hashtable measureFileData = null;
    Hashtable finalData = null;
    synchronized (HitachiUSPHelper.syncString) {
      try {
        measureFileData = (Hashtable) san_measures.get(reportingName);
        if (measureFileData != null) {
          finalData = (Hashtable) measureFileData.get("lun");
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getUspLunData", "LUN Information not found :" + e.toString());
        return null;
      }
    }
    return finalData;
  }

  /******************************************************************
   * Access Method for returning the Parity Group values.
   * Input is reporting name 
   ******************************************************************/
  protected Hashtable getUspParityGrpData() throws NullPointerException {
    // Returns the parity group table keyed by upper-cased file name, or null when it is absent.
    String reportingName = this.reportingName;
    Hashtable measureFileData = null;
    Hashtable finalData = null;
    synchronized (HitachiUSPHelper.syncString) {
      try {
        measureFileData = (Hashtable) san_measures.get(reportingName);
        if (measureFileData != null) {
          finalData = (Hashtable) measureFileData.get("ptygrp");
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getUspParityGrpData", "Parity Group Information not found :" + e.toString());
        return null;
      }
    }
    return finalData;
  }

  /****************************************************
   * Access Method for returning the LDEV values.
   * Input is reporting name
   *****************************************************/
  protected Hashtable getUspLdevData() throws NullPointerException {

    // The value is the table of per-measure arrays built by getLogParData, not a flat header table
    // like the other categories.
    String reportingName = this.reportingName;
    Hashtable measureFileData = null;
    Hashtable finalData = null;
    synchronized (HitachiUSPHelper.syncString) {
      try {
        measureFileData = (Hashtable) san_measures.get(reportingName);
        if (measureFileData != null) {
          finalData = (Hashtable) measureFileData.get("ldev");
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getUspLdevData", "LDEV Information not found :" + e.toString());
        return null;
      }
    }
    return finalData;
  }

  /********************************************************************
   * Access Method for returning the channel processor values.
   * Input is reporting name
   ********************************************************************/
  protected Hashtable getUspChanProcData() throws NullPointerException {
    // Two-level lookup, first the process category and then the exact key PHY_SHORT_CHP.CSV; since
    // processor file names are upper-cased but not trimmed, a name with surrounding spaces would
    // not match.
    String reportingName = this.reportingName;
    Hashtable measureFileData = null;
    Hashtable procData = null;
    Hashtable finalData = null;
    Hashtable phy_SHORT_CHP = null;
    synchronized (HitachiUSPHelper.syncString) {
      try {
        procData = (Hashtable) san_measures.get(reportingName);
        if (procData != null) {
          phy_SHORT_CHP = (Hashtable) procData.get("process");
        }
        if (phy_SHORT_CHP != null) {
          finalData = (Hashtable) phy_SHORT_CHP.get("PHY_SHORT_CHP.CSV");
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getUspChanProcData", "Processor -->UspChanProcData not found :" + e.toString());
        return null;
      }
    }
    return finalData;
  }

  /********************************************************************
   * Access Method for returning the disk processor values.
   * Input is reporting name
   ********************************************************************/
  protected Hashtable getUspDiskProcData() throws NullPointerException {
    // Same lookup as the channel processor accessor, but for the PHY_SHORT_DKP.CSV file.
    String reportingName = this.reportingName;
    Hashtable measureFileData = null;
    Hashtable measureFileData33 = null;
    Hashtable finalData = null;
    synchronized (HitachiUSPHelper.syncString) {
      try {
        measureFileData = (Hashtable) san_measures.get(reportingName);
        if (measureFileData != null) {
          measureFileData33 = (Hashtable) measureFileData.get("process");
        }
        if (measureFileData33 != null) {
          finalData = (Hashtable) measureFileData33.get("PHY_SHORT_DKP.CSV");
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getUspDiskProcData", "Processor -->UspDiskProcData not found :" + e.toString());
        return null;
      }
    }
    return finalData;
  }

  /********************************************************************
   * Access Method for returning the DRR processor values.
   * Input is reporting name
   ********************************************************************/
  protected Hashtable getUspDrrProcData() throws NullPointerException {

    // Same lookup under the process category, for the PHY_SHORT_DRR.CSV file; it returns null if
    // either level is absent.
    String reportingName = this.reportingName;
    Hashtable measureFileData = null;
    Hashtable measureFileData33 = null;
    Hashtable finalData = null;
    synchronized (HitachiUSPHelper.syncString) {
      try {
        measureFileData = (Hashtable) san_measures.get(reportingName);
        if (measureFileData != null) {
          measureFileData33 = (Hashtable) measureFileData.get("process");
        }
        if (measureFileData33 != null) {
          finalData = (Hashtable) measureFileData33.get("PHY_SHORT_DRR.CSV");
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getUspDrrProcData", "Processor -->UspDRRData not found :" + e.toString());
        return null;
      }
    }
    return finalData;
  }

  /********************************************************************
   * Access Method for returning the cache memory usage (MPA CSW) values.
   * Input is reporting name
   ********************************************************************/
  protected Hashtable getCacheMemUsageTestData() throws NullPointerException {
    // Looks in the cache category, whose keys were trimmed and upper-cased, for the
    // PHY_SHORT_MPA_CSW.CSV file.
    String reportingName = this.reportingName;
    Hashtable measureFileData = null;
    Hashtable measureFileData33 = null;
    Hashtable finalData = null;
    synchronized (HitachiUSPHelper.syncString) {
      try {
        measureFileData = (Hashtable) san_measures.get(reportingName);
        if (measureFileData != null) {
          measureFileData33 = (Hashtable) measureFileData.get("cache");
        }
        if (measureFileData33 != null) {
          finalData = (Hashtable) measureFileData33.get("PHY_SHORT_MPA_CSW.CSV");
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getCacheMemUsageTestData", "Cache -->CacheAdpCmemData not found :" + e.toString());
        return null;
      }
    }
    return finalData;
  }

  /********************************************************************
   * Access Method for returning the cache MPA SMA values.
   * Input is reporting name
   ********************************************************************/
  protected Hashtable getCacheAdpCmemTestData() throws NullPointerException {
    // Looks in the cache category for the PHY_SHORT_MPA_SMA.CSV file's header table.
    String reportingName = this.reportingName;
    Hashtable measureFileData = null;
    Hashtable measureFileData33 = null;
    Hashtable finalData = null;
    synchronized (HitachiUSPHelper.syncString) {
      try {
        measureFileData = (Hashtable) san_measures.get(reportingName);
        if (measureFileData != null) {
          measureFileData33 = (Hashtable) measureFileData.get("cache");
        }
        if (measureFileData33 != null) {
          finalData = (Hashtable) measureFileData33.get("PHY_SHORT_MPA_SMA.CSV");
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getCacheAdpCmemTestData", "Cache -->CacheAdpCmemTestData not found :" + e.toString());
        return null;
      }
    }
    return finalData;
  }

  /************************************************************************
   * Access Method for returning the Cache Pending Rate data.
   * Input is reporting name
   ************************************************************************/
  protected Hashtable getUspCachePRateData() throws NullPointerException {
    // Looks in the cache category for the PHY_SHORT_WRITE_PENDING_RATE.CSV file's header table.
    String reportingName = this.reportingName;
    Hashtable measureFileData = null;
    Hashtable measureFileData33 = null;
    Hashtable finalData = null;
    synchronized (HitachiUSPHelper.syncString) {
      try {
        measureFileData = (Hashtable) san_measures.get(reportingName);
        if (measureFileData != null) {
          measureFileData33 = (Hashtable) measureFileData.get("cache");
        }
        if (measureFileData33 != null) {
          finalData = (Hashtable) measureFileData33.get("PHY_SHORT_WRITE_PENDING_RATE.CSV");
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getUspCachePRateData", "Cache -->USPCachePendRateData not found :" + e.toString());
        return null;
      }
    }
    return finalData;
  }

  /*******************************************************************************
   * Access Method for returning the Cache Channel Switch data.
   * Input is reporting name
   *******************************************************************************/
  protected Hashtable getUspCSWSMAData() throws NullPointerException {
    // Looks in the cache category for the PHY_SHORT_CSW_CMA.CSV file; it returns null if the cache
    // category or that file is absent.
    String reportingName = this.reportingName;
    Hashtable measureFileData = null;
    Hashtable measureFileData33 = null;
    Hashtable finalData = null;
    synchronized (HitachiUSPHelper.syncString) {
      try {
        measureFileData = (Hashtable) san_measures.get(reportingName);
        if (measureFileData != null) {
          measureFileData33 = (Hashtable) measureFileData.get("cache");
        }
        if (measureFileData33 != null) {
          finalData = (Hashtable) measureFileData33.get("PHY_SHORT_CSW_CMA.CSV");
        }
      } catch (Exception e) {
        logToErrorFile("Error", "HitachiUSPHelper.getFileMeasures", "Cache -->USPCacheChanSwData not found :" + e.toString());
        return null;
      }
    }
    return finalData;
  }

  /**
   * Sleeps the calling thread for msecs milliseconds when positive; zero or a negative value
   * returns at once, and an interruption only prints its message to standard error.
   */
  private void sleepForPeriod(long msecs) {
    if (msecs > 0) {
      try {
        Thread.currentThread().sleep(msecs);
      } catch (Exception e) {
        System.err.println(e.getMessage());
      }
    }
  }

  /**************************************************************
   * MAIN METHOD FOR EXECUTING THE HitachiUSPHelper.class THREADS
   **************************************************************/
  public static void main(String args[]) {
    // Standalone entry: builds the helper from the command-line arguments and runs one collection
    // cycle for its reporting name.
    HitachiUSPHelper tests = new HitachiUSPHelper(args);
    tests.setData();
  }
}
