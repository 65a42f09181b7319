/*
 * Runs the Tuxedo helper script with the printserver command and reports three measures for each
 * server: a state code and the change since the previous cycle in two numeric columns. Each cycle
 * skips the header up to the dashed line and keeps only nine-column rows, keyed by server name and
 * number. For each row it stores the state code and the two parsed values in a table. That table
 * is compared with preHash, the copy saved at the end of the previous cycle, and then becomes the
 * new preHash. So the first cycle reports only -5 placeholders, and the differences start from the
 * second cycle.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

//This class reports measures for each Tuxedo server
class TuxedoServerTest extends GenericTest {
  private String tuxDir = "";
  private String appDir = "";
  private String tuxConfig = "";
  private String cmd = "";
  private String exeCmc = "";
  private String debugFlag = "";
  private String sys_OS = "";
  private String envp[] = null;
  /**
   * The previous cycle's table, keyed the same way as the current one; null until the first cycle
   * that completes without an exception.
   */
  private Hashtable preHash = null;

  private boolean debug = false;

  public TuxedoServerTest(String str[]) {
    super(str);

    // Three measures for each server key: state code and two differences.
    setMeasureCount(3);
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
    if (debugFlag == null) {
      debug = false;
    } else if ((debugFlag != null) && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
      debug = true;
    } else {
      debug = false;
    }
    cmd = "printserver";

    // An os.name starting with WIN selects tux.bat and backslash paths; any other OS gets tux.sh,
    // forward slashes and a two-variable environment.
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
      envp[0] = "PATH=" + EgInstallInfo.getInstallDir() + "/bin";
      envp[1] = "LD_LIBRARY_PATH=" + "/usr/lib";
      exeCmc = EgInstallInfo.getInstallDir() + "/bin/tux.sh " + tuxDir + " " + appDir + " " + tuxConfig + " " + cmd;
    }

  }

  public void computeMeasures(Hashtable params) {
    // Declared outside the row loop, but StringTokenizer never returns an empty token, so each
    // nine-column row sets both before use.
    double workload = -5;
    double workloadCompleted = -5;
    int sam = 0;
    ArrayList out = new ArrayList();
    EgUtilities a = EgUtilities.createInstance();

    if (sys_OS.trim().startsWith("WIN")) {
      out = a.getExecOutputLines(exeCmc);
    } else {
      out = a.getExecOutputLinesForUnix(exeCmc, envp);
    }

    if ((out == null) || (out.size() == 0)) {
      logToErrorFile("Error:", "TuxedoServerTest.computeMeasures", "Tuxedo Server details measures" + " not available");
      System.out.println("[TuxedoServerTest] Error in executing the command ..." + exeCmc);
      return;
    } else {
      // The first element of the exec result is the list of output lines.
      out = (ArrayList) out.get(0);

      if (debug) {
        System.out.println("out==================>" + out);
      }

      if ((out == null) || (out.size() == 0)) {
        return;
      } else {
        int w = 0;
        String eachLine = new String();

        // sam ends one past the first line that starts with nine dashes; with no such line, no row
        // is parsed.
        for (w = 0; w < out.size(); w++) {
          eachLine = (String) out.get(w);
          sam++;
          if (eachLine.startsWith("---------")) {
            break;
          }
        }

        Hashtable table = new Hashtable();

        try {
          for (int d = sam; d < out.size(); d++) {
            String line = (String) out.get(d);
            if ((line == null) || (line.trim().length() == 0)) {

              continue;

            } else if (line != null && line.trim().length() > 0) {
              // StringTokenizer treats a run of spaces as one delimiter, so the untrimmed line
              // gives no empty tokens for leading or repeated spaces.
              StringTokenizer serToken = new StringTokenizer(line, " ");
              int count = serToken.countTokens();
              String tempStr = "";
              // Only rows with exactly nine tokens are used, and any other row is skipped without
              // a log entry. The columns are name, group, a third column that is read but not
              // stored, number, two numeric columns, a seventh column that is skipped, status, and
              // a ninth column that is skipped.
              if (serToken.countTokens() == 9) {
                String serverName = serToken.nextToken();
                String groupName = serToken.nextToken();
                String stateName = serToken.nextToken();
                String serverNo = serToken.nextToken();
                // Rows with the same name and number share a key, and the later row replaces the
                // earlier one.
                String key = serverName + ":" + serverNo;
                ArrayList measureArr = new ArrayList();

                tempStr = serToken.nextToken();

                if (tempStr != null && tempStr.length() > 0) {
                  workload = checkValue(tempStr);
                }

                tempStr = serToken.nextToken();

                if (tempStr != null && tempStr.length() > 0) {
                  workloadCompleted = checkValue(tempStr);
                }

                tempStr = serToken.nextToken();
                String status = serToken.nextToken();
                tempStr = serToken.nextToken();

                String ToSend = "";

                // Status maps, ignoring case, to Active 100, Idle 1, Inactive 0, and any other
                // text 2.
                if (status.equalsIgnoreCase("Active")) {
                  ToSend = "100";
                } else if (status.equalsIgnoreCase("Idle")) {
                  ToSend = "1";
                } else if (status.equalsIgnoreCase("Inactive")) {
                  ToSend = "0";
                } else {
                  ToSend = "2";
                }

                // Stored layout: index 0 is the state code, index 1 the fifth column, and index 2
                // the sixth column.
                measureArr.add(Double.valueOf(ToSend));

                measureArr.add(Double.valueOf(workload));
                measureArr.add(Double.valueOf(workloadCompleted));

                table.put(key, measureArr);
              }
            }
          }

          if (table != null && table.size() > 0) {

            String serEach = "";
            Set s = table.keySet();
            Iterator it = s.iterator();
            while (it.hasNext()) {
              serEach = (String) it.next();
              // Once preHash has entries, a server missing from it gets no measure this cycle and
              // is first reported on the next one.
              if (preHash != null && preHash.size() > 0) {
                ArrayList arr = (ArrayList) preHash.get(serEach);
                ArrayList curArr = (ArrayList) table.get(serEach);

                if (arr != null && curArr != null) {
                  double pTranNo = -5;
                  double pTranComp = -5;

                  double cTranNo = -5;
                  double cTranComp = -5;
                  double cTranAns = -5;

                  double TransReq = -5;
                  double TransComp = -5;

                  // lets get the previous values
                  pTranNo = ((Double) arr.get(1)).doubleValue();
                  pTranComp = ((Double) arr.get(2)).doubleValue();

                  // lets get the current values

                  cTranNo = ((Double) curArr.get(0)).doubleValue();
                  cTranComp = ((Double) curArr.get(1)).doubleValue();
                  cTranAns = ((Double) curArr.get(2)).doubleValue();

                  // Each difference is the current value minus the previous one; for example, 120
                  // before and 150 now give 30. If either value is negative, such as a -5 from a
                  // column that did not parse, the result stays -5.
                  if (cTranComp >= 0 && pTranNo >= 0) {
                    TransReq = cTranComp - pTranNo;
                  }

                  if (cTranAns >= 0 && pTranComp >= 0) {
                    TransComp = cTranAns - pTranComp;
                  }

                  ArrayList mainArr = new ArrayList();
                  mainArr.add(Double.valueOf(cTranNo));
                  mainArr.add(Double.valueOf(TransReq));
                  mainArr.add(Double.valueOf(TransComp));
                  if (debug) {
                    System.out.println("[TuxedoServerTest]" + " Info=====" + serEach + "=======Values" + "========>" + mainArr);
                  }
                  addNewMeasure(serEach, mainArr);

                }
              } else {
                // no previous values yet, so report -5 for every measure

                ArrayList mainArr = new ArrayList();
                // This branch runs for every key whenever preHash is null or empty.
                mainArr.add(Double.valueOf(-5));
                mainArr.add(Double.valueOf(-5));
                mainArr.add(Double.valueOf(-5));
                if (debug) {
                  System.out.println("[TuxedoServerTest]" + " Info=====" + serEach + "=======Values" + "========>" + mainArr);
                }
                addNewMeasure(serEach, mainArr);
              }

            }
          }

          // Saved after reporting, so the next cycle compares against this one. If an exception is
          // thrown above, preHash keeps the older table. The clone shares its lists, but each
          // cycle builds new lists, so later cycles do not alter them.
          preHash = (Hashtable) table.clone();

        } catch (Exception e) {
          logToErrorFile("Error:", "TuxedoServerTest.computeMeasures", e.toString());
        }
      }
    }
  }

  /**
   * Gives -5 for any text Double.valueOf rejects, the same value the callers use as their default.
   */
  public double checkValue(String valueChk) {
    // this function checks for validity of string in double format
    double returnVa = -5;

    try {
      returnVa = (Double.valueOf(valueChk)).doubleValue();
    } catch (Exception e) {
      returnVa = -5;
    }

    return returnVa;
  }

  /**
   * Stand-alone run: recomputes once a second until an exception ends the loop.
   */
  public static void main(String str[]) {
    TuxedoServerTest test = new TuxedoServerTest(str);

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
