/*
 * Runs the Tuxedo helper script with the printconn command, counts the Originator blocks in its
 * output, and reports that count as the test's single measure. The constructor turns the tuxdir,
 * appdir and tuxconfig parameters into a script command line for the current OS. It also loads a
 * field separator once for all instances. Each computeMeasures call runs that command and rebuilds
 * orginDDArray, with one separator-joined detail row per block, which TuxedoConnsTest_DD reads to
 * show the details; freeTest empties that list.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

//This class generates a list of connectons that are blocking
class TuxedoConnsTest extends GenericTest {

  private String tuxDir = "";
  private String appDir = "";
  private String tuxConfig = "";
  private String cmd = "";
  private String exeCmc = "";
  private String debugFlag = "";
  private String sys_OS = "";
  private String envp[] = null;

  private boolean debug = false;
  /**
   * One row per Originator block from the latest computeMeasures call; read by TuxedoConnsTest_DD
   * and replaced by freeTest.
   */
  public ArrayList orginDDArray = null;
  /**
   * Static, so every instance builds its rows with the same delimiter; an empty value means it has
   * not been loaded yet.
   */
  private static String fieldSep = new String("");
  /**
   * Monitor for the one-time load of fieldSep.
   */
  private static String lock = new String("x");

  public TuxedoConnsTest(String str[]) {
    super(str);

    setMeasureCount(1);
    isDynamicInfoTest = true;

    tuxDir = getValueForParam("tuxdir");
    appDir = getValueForParam("appdir");
    tuxConfig = getValueForParam("tuxconfig");
    debugFlag = getValueForParam("debug");
    envp = new String[2];

    // A missing parameter, or NULL or none in any case, becomes an empty string; the command line
    // then gets a run of spaces in that argument's place.
    if ((tuxDir == null) || (tuxDir.equalsIgnoreCase("NULL")) || (tuxDir.equalsIgnoreCase("none"))) {
      tuxDir = "";
    }
    if ((appDir == null) || (appDir.equalsIgnoreCase("NULL")) || (appDir.equalsIgnoreCase("none"))) {
      appDir = "";
    }
    if ((tuxConfig == null) || (tuxConfig.equalsIgnoreCase("NULL")) || (tuxConfig.equalsIgnoreCase("none"))) {
      tuxConfig = "";
    }
    // Only true or yes, in any case, turn debug output on; null or any other value leaves it off.
    if (debugFlag == null) {
      debug = false;
    } else if ((debugFlag != null) && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
      debug = true;
    } else {
      debug = false;
    }
    cmd = "printconn";

    // Any os.name starting with WIN selects the batch script and backslash paths; every other OS
    // gets the shell script and forward slashes.
    sys_OS = System.getProperty("os.name").toUpperCase();
    if (sys_OS.trim().startsWith("WIN")) {
      tuxDir = tuxDir.replace('/', '\\');
      appDir = appDir.replace('/', '\\');
      tuxConfig = tuxConfig.replace('/', '\\');
      exeCmc = EgInstallInfo.getInstallDir() + "\\lib\\tux.bat " + tuxDir + " " + appDir + " " + tuxConfig + " " + cmd;
    } else {
      tuxDir = tuxDir.replace('\\', '/');
      appDir = appDir.replace('\\', '/');
      tuxConfig = tuxConfig.replace('\\', '/');
      // On Unix the script runs with only these two environment variables.
      envp[0] = "PATH=" + EgInstallInfo.getInstallDir() + "/bin";
      envp[1] = "LD_LIBRARY_PATH=" + "/usr/lib";
      exeCmc = EgInstallInfo.getInstallDir() + "/bin/tux.sh " + tuxDir + " " + appDir + " " + tuxConfig + " " + cmd;
    }
    // Double-checked load: the outer test skips the lock once the separator is set, and the inner
    // test stops two constructors that both passed the outer test from loading it twice.
    if (fieldSep.length() == 0) {
      synchronized (lock) {
        if (fieldSep.length() == 0) {
          EgTesterInfo TInfo = new EgTesterInfo("agent");
          fieldSep = TInfo.getDDSeparator1();
        }
      }
    }

  }

  public void computeMeasures(Hashtable params) {
    ArrayList ConList = new ArrayList();
    ArrayList out = new ArrayList();

    EgUtilities a = EgUtilities.createInstance();
    if (sys_OS.trim().startsWith("WIN")) {
      out = a.getExecOutputLines(exeCmc);
    } else {
      out = a.getExecOutputLinesForUnix(exeCmc, envp);
    }

    if ((out == null) || (out.size() == 0)) {
      logToErrorFile("Error:", "TuxedoConnsTest.computeMeasures", "Tuxedo Connection details measures" + " not available");
      System.out.println(" [TuxedoConnsTest] Error in executing the command ..." + exeCmc);
      return;
    }
    // The first element of the exec result is itself the list of output lines, and parsing works
    // on that inner list.
    out = (ArrayList) out.get(0);

    if ((out == null) || (out.size() == 0)) {
      logToErrorFile("Error:", "TuxedoConnsTest.computeMeasures", "Tuxedo Connection measures" + " not available");
      return;
    } else {

      // Parsing of the output
      orginDDArray = new ArrayList();
      int i = 0;
      int dDocnt = 0;
      String eachLine = new String();
      try {

        String oInfo = "Originator";
        String aClientAddr = "";
        String oQueBytes = "";
        String oCommBytes = "";
        String oRepBytes = "";
        int p = 0;
        int q = 0;
        for (i = 0; i < out.size(); i++) {
          eachLine = (String) out.get(i);
          eachLine = eachLine.trim();
          if ((eachLine != null) && eachLine.trim().length() != 0) {
            // Fixed layout after an Originator line: the address is at i+1, two client lines are
            // at i+2 and i+3, and four byte lines are at i+5 to i+8. Each value is the text after
            // the first colon, trimmed; a line with no colon gives indexOf -1 and is kept whole.
            // If a block is cut short, get throws and the catch below logs it, so no count is
            // reported for that cycle.
            if (eachLine.equalsIgnoreCase(oInfo)) {
              aClientAddr = (String) out.get(i + 1);
              String clientInfo1 = (String) out.get(i + 2);
              String clientInfo2 = (String) out.get(i + 3);
              p = aClientAddr.indexOf(":");
              aClientAddr = aClientAddr.substring(p + 1).trim();
              p = clientInfo1.indexOf(":");
              clientInfo1 = clientInfo1.substring(p + 1).trim();
              p = clientInfo2.indexOf(":");
              clientInfo2 = clientInfo2.substring(p + 1).trim();
              // the line right after the client details is skipped
              oQueBytes = (String) out.get(i + 5);
              oCommBytes = (String) out.get(i + 6);
              oRepBytes = (String) out.get(i + 7);
              String oLastBytes = (String) out.get(i + 8);
              q = oQueBytes.indexOf(":");
              oQueBytes = oQueBytes.substring(q + 1).trim();
              p = oCommBytes.indexOf(":");
              oCommBytes = oCommBytes.substring(p + 1).trim();
              p = oRepBytes.indexOf(":");
              oRepBytes = oRepBytes.substring(p + 1).trim();
              p = oLastBytes.indexOf(":");
              oLastBytes = oLastBytes.substring(p + 1).trim();
              String clientInfoStr = aClientAddr;
              // Seven fields in order: address, two client values, then the four byte values.
              clientInfoStr = clientInfoStr + fieldSep + clientInfo1 + fieldSep + clientInfo2 + fieldSep + oQueBytes + fieldSep + oCommBytes + fieldSep + oRepBytes + fieldSep + oLastBytes;

              orginDDArray.add(clientInfoStr);
              dDocnt++;
            }
          }
        }

        // Output that has no Originator line reports 0 here.
        ConList.add(Double.valueOf(dDocnt));
        addNewMeasure(ConList);
        if (debug) {
          System.out.println("[TuxedoConnsTest]" + "measureList:" + "=====================>" + ConList);
        }

      } catch (Exception e) {
        logToErrorFile("Error:", "TuxedoConnsTest.computeMeasures", e.toString());

      }

    }

  }

  /**
   * Empties the detail rows, so the next display sees none until computeMeasures runs again.
   */
  public void freeTest() {
    orginDDArray = new ArrayList();
  }

  /**
   * Stand-alone run: recomputes once a second until an exception ends the loop.
   */
  public static void main(String str[]) {
    TuxedoConnsTest test = new TuxedoConnsTest(str);

    try {
      while (true) {
        Hashtable params = new Hashtable();
        test.computeMeasures(params);
        Thread.sleep(1000);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
