/*
 * Gathers three JVM uptime values, in the order reboot, uptime, total uptime, over JMX or SNMP
 * depending on the inherited isSnmp flag. In JMX mode a JvmHelperThread does the work while
 * computeMeasures polls it until it finishes or the inherited timeout runs out. In SNMP mode an
 * OID walk supplies a restart value that pullUptimeStatistics turns into the same three keys. A
 * run ends in one addNewMeasure call or in setUnknownMeasure. getDDLine and freeTest expose and
 * clear the inherited jvmUptimeDDLine read by JvmUptimeTest_DD.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/** Collects the JVM uptime measures (reboot, uptime, total uptime) either over JMX or over SNMP.
 */

public class JvmUptimeTest extends JVMInstrumentation {
  /**
   * Three values are added per successful run, matching the count given to setMeasureCount.
   */
  private int measurecount = 3;
  private static String jvmRuntimeOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.4";

  public JvmUptimeTest(String[] args) {
    super(args);
    setMeasureCount(measurecount);
  }

  public void computeMeasures(Hashtable params) {

    Double p_reboot = new Double(0.0);
    Double p_uptime = new Double(0.0);
    Double p_totuptime = new Double(0.0);
    Hashtable hash = null;
    ArrayList list = new ArrayList();

    if (!isSnmp) {
      JvmHelperThread jvmHelpThread = new JvmHelperThread(entity, this, urlStr, userName, password);

      // pollWaited estimates elapsed milliseconds, and pollStart is the timeout budget it is
      // compared against.
      long pollWaited = 0l;
      long pollStart = timeout;
      long sleepTime = 250l;
      int loopCount = 0;
      int STATUS = 0;
      long polledWaitStart = System.currentTimeMillis();
      boolean memBool = false;

      while (true) {
        suspendForPeriod(sleepTime);
        if (jvmHelpThread.isDone()) {
          STATUS = jvmHelpThread.getStatusCode();
          memBool = jvmHelpThread.isStatus();

          hash = jvmHelpThread.getResult();
          break;
        }

        // every fifth pass re-sync the waited time with the real clock
        ++loopCount;
        if (loopCount >= 5) {
          loopCount = 0;
          pollWaited = System.currentTimeMillis() - polledWaitStart;
        } else {
          pollWaited += sleepTime;
        }

        // With a 1000 ms timeout and 250 ms steps, the fourth unfinished pass brings pollWaited to
        // 1000, which is not below pollStart, so the connection is closed; at 900, the last sleep
        // would shrink to the remaining 100 ms.
        if (pollWaited < pollStart && sleepTime > 0) {
          long delta = pollStart - pollWaited;
          if (delta < sleepTime)
            sleepTime = delta;

        } else { // close the connection
          // After a timeout STATUS is still 0, so the check below marks all three measures
          // unknown.
          jvmHelpThread.closeJVMconnectionWhenInterrupt();
          break;
        }
      }

      // Only status 100 with a true status flag counts as success; anything else marks the
      // measures unknown.
      if (STATUS == 100 && memBool) {
        try {
          if (hash != null && hash.size() > 0) {
            isJmxSuccess = true;

            p_reboot = ((Double) hash.get("Reboot"));
            p_uptime = ((Double) hash.get("Uptime"));
            p_totuptime = ((Double) hash.get("TotalUptime"));
          }

        } catch (Exception e) {
          System.out.println(e.toString() + " in " + entity + " JMX mode...");
        }
      } else {
        setUnknownMeasure(measurecount);
        return;
      }

    }

    else {
      try {

        if (runSnmpCmdForOid(jvmRuntimeOID)) {
          for (int i = 0; i < lhs.length; i++) {
            // Only the row whose lhs equals "11.0" is used; an unparsable value leaves restart at
            // 0 and still goes to pullUptimeStatistics.
            if (lhs[i].equals("11.0")) {

              long restart = 0l;
              try {
                restart = Long.parseLong(getRHS(i));
              } catch (Exception ex) {
              }

              hash = pullUptimeStatistics("snmp", restart);
            }// end of if
          }// end of for
          if (hash != null && hash.size() > 0) {
            isSnmpSuccess = true;
            p_reboot = ((Double) hash.get("Reboot"));
            p_uptime = ((Double) hash.get("Uptime"));
            p_totuptime = ((Double) hash.get("TotalUptime"));
          }
        }
      } catch (Exception e) {
        System.out.println(e.toString() + " in " + entity + " SNMP mode...");
      }
    }

    if (!isSnmpSuccess && !isJmxSuccess) {
      setUnknownMeasure(measurecount);
    } else {
      list.add(p_reboot);
      list.add(p_uptime);
      list.add(p_totuptime);

      addNewMeasure(list);
    }
  }

  /**
   * Returns the detailed description line of the JVM uptime.
   * 
   * @return String
   */
  public String getDDLine() {
    return jvmUptimeDDLine;
  }

  /**
   * This will reset the jvmUptimeDDLine to "";
   */
  public void freeTest() {
    // Clears the line to an empty string rather than null, so JvmUptimeTest_DD still calls
    // uploadResults, with no rows.
    jvmUptimeDDLine = new String();
  }
}
