/*
 * Checks that a database connection can be opened. It runs a utility from the install directory
 * with the configured user, password, data source, table owner, local host name and node. It then
 * reports availability (100 or 0) and response time in seconds. The constructor reads these
 * parameters and decides whether the host is Windows; computeMeasures builds a cmd.exe command
 * line on Windows, and elsewhere writes a private shell script through createStatsScript, runs it
 * and removes it with deleteScript. Success means the output has a line equal to "Connected.",
 * ignoring case.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;

public class SiebelNetTest extends GenericTest
{
  private static final int i_measureCount = 2;
  private String path;
  private String datasource;
  private String table_Owner;
  private String user;
  private String pwd;
  private String node = "";

  boolean isWin = false;
  private String cmd = "";
  private String debug_cmd = "";
  private String hostname = "";

  EgUtilities egutil = EgUtilities.createInstance();

  public SiebelNetTest(String[] conf_args)
  {
    super(conf_args);
    this.path = getValueForParam("InstallDirectory");
    this.datasource = getValueForParam("SiebelDataSource");
    this.table_Owner = getValueForParam("TableOwnerName");
    this.user = getValueForParam("UserName");
    this.pwd = getValueForParam("Password");
    this.node = getValueForParam("NODE");
    String temp = System.getProperty("os.name");
    String osName = "";
    if (temp != null)
      osName = temp.trim().toLowerCase();
    if ((osName.indexOf("win") >= 0) || (osName.indexOf("VISTA") >= 0) || 
      (osName.indexOf("2008") >= 0) || (osName.indexOf("2012") >= 0) || (osName.indexOf(" 7") >= 0) || (osName.indexOf(" 8") >= 0)) this.isWin = true;

    setMeasureCount(2);
  }

  public void computeMeasures(Hashtable conf)
  {
    // The host name is looked up on each run and passed as the /A or -A argument; if the lookup
    // fails, an empty string is passed.
    this.hostname = getHostName();
    System.out.println("SiebelNetTest:hostname  is " + this.hostname);
    int retval = 0;

    if (this.isWin) {
      this.cmd = ("cmd.exe /c " + this.path + "\\bin\\visutl.exe /u " + this.user + 
        " /p " + this.pwd + 
        " /c " + this.datasource + 
        " /D " + this.table_Owner + 
        " /A " + this.hostname + 
        " /N " + this.node);
      // The same command with the password replaced by ***, used only for the console message.
      this.debug_cmd = ("cmd.exe /c " + this.path + "\\bin\\visutl.exe /u " + this.user + 
        " /p " + "***" + 
        " /c " + this.datasource + 
        " /D " + this.table_Owner + 
        " /A " + this.hostname + 
        " /N " + this.node);
    } else if (createStatsScript()) {
      // On non-Windows hosts the script path is the whole command, so the arguments do not appear
      // on the command line. If the script cannot be written, the direct command line below is
      // used instead.
      this.cmd = ("/opt/egurkha/tmp/" + this.reportingName + "_" + this.portNo + "_net.sh");
    } else {
      this.cmd = (this.path + "/bin/visutl -u " + this.user + 
        " -p " + this.pwd + 
        " -c " + this.datasource + 
        " -D " + this.table_Owner + 
        " -A " + this.hostname + 
        " -N " + this.node);

      this.debug_cmd = (this.path + "/bin/visutl -u " + this.user + 
        " -p " + "***" + 
        " -c " + this.datasource + 
        " -D " + this.table_Owner + 
        " -A " + this.hostname + 
        " -N " + this.node);
	}
    
    ArrayList listval = new ArrayList();
    double status = 0.0D; double response_time = -1.0D;

    try {
      // The timer starts before the process runs, so the response time covers the whole run of the
      // utility.
      long startTime = System.currentTimeMillis();
      listval = this.egutil.getExecOutputLines(this.cmd);
      if (!this.isWin) {
        // Removing the script after each run means the next call writes it afresh with the current
        // parameters.
        deleteScript();
      }
      System.out.println("SiebelNetTest cmd  is " + this.debug_cmd + " output is " + listval);
      // Element 1 of the result list is treated as the list of output lines; with fewer than two
      // elements, the failure values are reported.
      if ((listval != null) && (listval.size() >= 2)) {
        ArrayList resultvalues = (ArrayList)listval.get(1);
        if (resultvalues != null) {
          for (int i = 0; i < resultvalues.size(); i++) {
            String resultStr = (String)resultvalues.get(i);
            if (resultStr.equalsIgnoreCase("Connected.")) {
              // The end time is taken after the process has finished. For example, a start at 1000
              // ms and a match at 3350 ms give 2.35 seconds.
              long endTime = System.currentTimeMillis();
              status = 100.0D;
              response_time = (endTime - startTime) / 1000.0D;
            }
          }
          // Output without a "Connected." line is still reported, as status 0 with response time
          // -1.
          ArrayList measures = new ArrayList();
          measures.add(new Double(status));
          measures.add(new Double(response_time));
          addNewMeasure(measures);
          return;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Reached on an exception or on missing output: status 0 with response time -5.
    status = 0.0D; response_time = -5.0D;
    ArrayList measures = new ArrayList();
    measures.add(new Double(status));
    measures.add(new Double(response_time));
    addNewMeasure(measures);
  }

  public String getHostName() {
    String hostname = "";
    try {
      hostname = InetAddress.getLocalHost().getHostName();
    } catch (Exception exception) {
    }
    return hostname;
  }

  private void deleteScript()
  {
    PrintWriter out = null;
    try {
      File f = new File("/opt/egurkha/tmp/" + this.reportingName + "_" + this.portNo + "_net.sh");
      if (f.exists()) {
        f.delete();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean createStatsScript()
  {
    try
    {
      File f = new File("/opt/egurkha/tmp/" + this.reportingName + "_" + this.portNo + "_net.sh");
      PrintWriter out = null;
      // An existing script is reused as is, without rewriting its contents.
      if (f.exists())
      {
        return true;
      }
      try {
        f.createNewFile();
        // Clears read and write access for everyone, then grants it to the owner only, so the
        // password written below is readable by the owner alone.
        f.setReadable(false, false);
        f.setReadable(true, true);
        f.setWritable(false, false);
        f.setWritable(true, true);
        out = new PrintWriter(new FileWriter("/opt/egurkha/tmp/" + this.reportingName + "_" + this.portNo + "_net.sh"));
        out.println("#!/bin/sh");
        // AIX takes its library search path from LIBPATH and other systems from LD_LIBRARY_PATH.
        // The current directory and both lib directories are prepended before the install
        // directory's environment script is sourced.
        if (EgUtilities.getOSName().equalsIgnoreCase("AIX")) {
          out.println("LIBPATH=" + shellQuote(".:" + this.path + "/lib:/opt/egurkha/lib") + ":$LIBPATH");
          out.println("export LIBPATH");
          out.println(". " + shellQuote(this.path + "/siebenv.sh"));
        }
        else {
          out.println("LD_LIBRARY_PATH=" + shellQuote(".:" + this.path + "/lib:/opt/egurkha/lib") + ":$LD_LIBRARY_PATH");
          out.println("export LD_LIBRARY_PATH");
          out.println(". " + shellQuote(this.path + "/siebenv.sh"));
        }
        // Each argument is single-quoted, so spaces or shell characters in the configured values
        // reach the utility literally.
        out.println(shellQuote(this.path + "/bin/visutl") + " -u " + shellQuote(this.user) + 
          " -p " + shellQuote(this.pwd) + 
          " -c " + shellQuote(this.datasource) + 
          " -D " + shellQuote(this.table_Owner) + 
          " -A " + shellQuote(this.hostname) + " -N " + shellQuote(this.node));
        out.println("");
        out.close();

        // chmod 700 also makes the script executable by its owner. Any output from the command is
        // logged as a permission error, but the script is still reported as ready.
        String scriptFileModifyCommand = "chmod 700 /opt/egurkha/tmp/" + this.reportingName + "_" + this.portNo + "_net.sh";
        ArrayList returnValue = this.egutil.getExecOutputLines(scriptFileModifyCommand);
        if (returnValue != null) {
          ArrayList execOut = (ArrayList)returnValue.get(1);
          if ((execOut != null) && (execOut.size() > 0))
            logToErrorFile("Error", "Siebel  NetTest .temp File permission ", "Temp script File permission error " + execOut);
        }
        return true;
      } catch (Exception ex) {
        logToErrorFile("Error", "Siebel  NetTest.temp File permission ", "Temp script File permission error " + ex.toString());
        ex.printStackTrace();
        // Returning false makes computeMeasures fall back to the direct command line.
        return false;
      } finally {
        try {
          if (out != null)
            out.close();
        }
        catch (Exception exception)
        {
        }
      }
    }
    catch (Exception exception1) {
      exception1.printStackTrace();
    }
    return true;
  }

  /**
   * Wraps the value in single quotes and turns each embedded quote into '\'' , which closes the
   * quote, adds an escaped quote and reopens it, so it's becomes 'it'\''s'. A null value becomes
   * the text null.
   */
  private static String shellQuote(String value) {
    return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
  }

  public static void main(String[] args) {
    SiebelNetTest test = new SiebelNetTest(args);
    test.computeMeasures(new Hashtable());
  }
}
