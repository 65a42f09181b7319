/*
 * Builds the reboot drilldown from the uptime agent's DD line. The line is split on '#', rejoined
 * with fieldSep as a single row, and uploaded with the call's context.
 */
import java.util.StringTokenizer;

/*Data drilldown for the JVM uptime test: splits the uptime DD line on '#' into fields and uploads it.
 */

public class JvmUptimeTest_DD extends EgTest_DD {
  private boolean uploadStatus = false;

  public JvmUptimeTest_DD(String testName) {
    super(testName);

  }

  public void Rebooted_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost,
      String msmtTime, String state, EgTest agent) {

    StringTokenizer tokenizer = null;
    String ddline = ((JvmUptimeTest) agent).getDDLine();

    // Only null skips the upload; an empty line, as left by freeTest, skips the row but still
    // calls uploadResults.
    if (ddline == null) {
      return;
    }
    int length = ddline.length();
    String eachLine = "";

    if (length > 0) {
      // Empty fields between adjacent '#' characters are dropped by StringTokenizer, so the field
      // count can shrink.
      tokenizer = new StringTokenizer(ddline, "#");
      if (tokenizer.hasMoreTokens()) {
        eachLine = eachLine + tokenizer.nextToken();
      }

      while (tokenizer.hasMoreTokens()) {
        eachLine = eachLine + fieldSep;
        eachLine = eachLine + tokenizer.nextToken();
      }

      if (eachLine.length() > 0) {
        addLine(eachLine);
      }
    }
    try {
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }
}
