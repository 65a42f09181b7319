/*
 * Runs the Tuxedo helper script with the pq command and reports four measures for each queue row
 * of its output. Each cycle skips the header up to the dashed line and splits every remaining row
 * on spaces. Each row is keyed by its first, second and seventh columns joined with "#", and its
 * third through sixth columns are parsed as numbers. Rows that share a key are added together
 * column by column in a Hashtable. Each key is then reported with addNewMeasure as its own info
 * value, and nothing is kept between cycles.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

//This class reports measures for each Tuxedo queue

class TuxedoQueueTest extends GenericTest {

  private String tuxDir = "";
  private String appDir = "";
  private String tuxConfig = "";
  private String cmd = "";
  private String exeCmc = "";
  private String debugFlag = "";
  private String sys_OS = "";
  private String envp[] = null;
  private boolean debug = false;

  public TuxedoQueueTest(String str[]) {
    super(str);
    // Four measures for each info key, one per summed column.
    setMeasureCount(4);
    isDynamicInfoTest = true;

    tuxDir = getValueForParam("tuxdir");
    appDir = getValueForParam("appdir");
    tuxConfig = getValueForParam("tuxconfig");
    debugFlag = getValueForParam("debug");
    envp = new String[2];

    // A missing parameter, or NULL or none in any case, becomes an empty argument in the command
    // line.
    if ((tuxDir == null) || (tuxDir.equalsIgnoreCase("NULL")) || (tuxDir.equalsIgnoreCase("none"))) {
      tuxDir = "";
    }
    if ((appDir == null) || (appDir.equalsIgnoreCase("NULL")) || (appDir.equalsIgnoreCase("none"))) {
      appDir = "";
    }
    if ((tuxConfig == null) || (tuxConfig.equalsIgnoreCase("NULL")) || (tuxConfig.equalsIgnoreCase("none"))) {
      tuxConfig = "";
    }

    // Only true or yes, in any case, set debug.
    if (debugFlag == null) {
      debug = false;
    } else if ((debugFlag != null) && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
      debug = true;
    } else {
      debug = false;
    }
    cmd = "pq";

    // An os.name starting with WIN selects tux.bat and backslash paths; any other OS gets tux.sh,
    // forward slashes and the small environment below.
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
      // The Unix run gets only PATH, set to the agent's bin directory, and LD_LIBRARY_PATH.
      envp[0] = "PATH=" + EgInstallInfo.getInstallDir() + "/bin";
      envp[1] = "LD_LIBRARY_PATH=" + "/usr/lib";
      exeCmc = EgInstallInfo.getInstallDir() + "/bin/tux.sh " + tuxDir + " " + appDir + " " + tuxConfig + " " + cmd;
    }

  }

  public void computeMeasures(Hashtable params) {
    ArrayList queList = new ArrayList();
    // Maps each row key to a four-element list of Double sums built up across rows.
    Hashtable queHash = new Hashtable();
    ArrayList out = new ArrayList();
    int sam = 0;

    EgUtilities a = EgUtilities.createInstance();

    if (sys_OS.trim().startsWith("WIN")) {
      out = a.getExecOutputLines(exeCmc);
    } else {
      out = a.getExecOutputLinesForUnix(exeCmc, envp);
    }

    if ((out == null) || (out.size() == 0)) {
      System.out.println("[TuxedoQueueTest] Error in executing the command ..." + exeCmc);
      return;
    }

    // The first element of the exec result is the list of output lines.
    out = (ArrayList) out.get(0);

    if ((out == null) || (out.size() == 0)) {
      return;
    } else {
      int w = 0;
      String eachLine = new String();
      // sam ends one past the first line that starts with nine dashes, so parsing begins after it;
      // for example, dashes at index 2 give sam 3. With no such line, sam equals the list size and
      // no row is parsed.
      for (w = 0; w < out.size(); w++) {
        eachLine = (String) out.get(w);
        sam++;
        if (eachLine.startsWith("---------")) {
          break;
        }
      }

      try {
        for (int d = sam; d < out.size(); d++) {
          String line = (String) out.get(d);
          if ((line == null) || (line.trim().length() == 0)) {
            continue;
          } else if (line.trim().equals(">")) {
            continue;
          } else if (line != null && line.trim().length() > 0) {
            String queueName = "", tempStr = "", serverNo = "", workload = "";
            String workloadCompleted = "", averageAns = "", totalRequests = "";
            double workl = -5;
            double workloadComp = -5;
            double avea = -5;
            double totReq = -5;

            StringTokenizer serToken = new StringTokenizer(line.trim(), " ");
            int count = serToken.countTokens();

            // Only a row with exactly seven tokens fills the fields. Any other row keeps the empty
            // strings, so it gets the key "##" and -5 for all four values. Such rows are summed
            // into that one key, so two of them give -10 per column.
            if (serToken.countTokens() == 7) {
              queueName = serToken.nextToken();
              serverNo = serToken.nextToken();
              tempStr = serToken.nextToken();
              workload = serToken.nextToken();
              workloadCompleted = serToken.nextToken();
              averageAns = serToken.nextToken();
              totalRequests = serToken.nextToken();
            }

            // The seventh column is part of the key and is not parsed as a measure.
            String key = queueName + "#" + serverNo + "#" + totalRequests;

            // The third through sixth columns become the four measures in that order; text that
            // does not parse gives -5.
            workl = convertDouble(tempStr);
            workloadComp = convertDouble(workload);
            avea = convertDouble(workloadCompleted);
            totReq = convertDouble(averageAns);

            // Worked example: two rows with the same key whose third columns are 3 and 4 report 7.
            // A -5 from a column that did not parse is added like any other value.
            if (queHash.containsKey(key)) {
              ArrayList tempArr = (ArrayList) queHash.get(key);
              Double Key1 = (Double) tempArr.get(0);
              Double Key2 = (Double) tempArr.get(1);
              Double Key3 = (Double) tempArr.get(2);
              Double Key4 = (Double) tempArr.get(3);

              // Rows with the same key: add up their values
              double d1 = Key1.doubleValue();
              double d2 = Key2.doubleValue();
              double d3 = Key3.doubleValue();
              double d4 = Key4.doubleValue();

              ArrayList tempA = new ArrayList();
              d1 = d1 + workl;
              d2 = d2 + workloadComp;
              d3 = d3 + avea;
              d4 = d4 + totReq;

              tempA.add(Double.valueOf(d1));
              tempA.add(Double.valueOf(d2));
              tempA.add(Double.valueOf(d3));
              tempA.add(Double.valueOf(d4));

              queHash.put(key, tempA);

            } else {

              ArrayList tmpList = new ArrayList();
              tmpList.add(Double.valueOf(workl));
              tmpList.add(Double.valueOf(workloadComp));
              tmpList.add(Double.valueOf(avea));
              tmpList.add(Double.valueOf(totReq));

              queHash.put(key, tmpList);
            }
          }
        }

        // Hashtable enumeration order is not fixed, so the order of reports can vary between
        // cycles. info is the inherited field and is set to each key before its addNewMeasure
        // call.
        if (queHash != null && queHash.size() > 0) {
          Enumeration keyEnum = queHash.keys();
          while (keyEnum.hasMoreElements()) {
            info = (String) keyEnum.nextElement();
            queList = (ArrayList) queHash.get(info);
            System.out.println("[TuxedoQueueTest]" + "info=" + "===>" + info + "value=" + "==>" + queList);
            addNewMeasure(info, queList);
          }
        }
      } catch (Exception e) {
        logToErrorFile("Error:", "TuxedoQueueTest.computeMeasures", e.toString());
      }
    } // else
  }

  /**
   * Returns -5 for any text Double.parseDouble rejects, including an empty string or null, which
   * both throw and are caught.
   */
  private double convertDouble(String value) {
    // Help convert the string into a double
    double returnValue = -5;
    try {
      returnValue = Double.parseDouble(value);
    } catch (Exception e) {
      returnValue = -5;
    }
    return returnValue;
  }

  /**
   * Stand-alone run: one computation, then one every second until an exception ends the loop.
   */
  public static void main(String str[]) {
    TuxedoQueueTest test = new TuxedoQueueTest(str);
    Hashtable params = new Hashtable();
    test.computeMeasures(params);

    try {
      while (true) {
        params = new Hashtable();
        test.computeMeasures(params);
        Thread.sleep(1000);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
