import java.util.ArrayList;
import java.util.Date;

public class DiskHMonitorTest_DD extends EgTest_DD {
  public DiskHMonitorTest_DD(String testName) {
    super(testName);
  }

  boolean uploadStatus = false;

  /**
   * Each non-empty row of al_StoreOutput whose callName matches info minus its first
   * character becomes one output line; rows are walked newest-last to oldest, i.e. backwards.
   */
  public void Num_messages_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest Test) {
    DiskHMonitorTest Test2 = (DiskHMonitorTest) Test;
    String varPart = "";
    String msg = null;
    Date mgmtData = null;
    String sched = "";
    String sev = null;
    try {
      if (Test2.al_StoreOutput != null) {
        for (int i = 0; i < Test2.al_StoreOutput.length; i++) {
          // info must be at least one character long, or substring(1) throws and the whole
          // upload is skipped by the catch below.
          if ((Test2.callName[i].equalsIgnoreCase(info.substring(1))) && ((Test2.al_StoreOutput[i]) != null) && ((Test2.al_StoreOutput[i].size()) > 0)) {
            for (int j = (Test2.al_StoreOutput[i].size() - 1); j >= 0; j--) {
              varPart = "";
              ArrayList linearList = ((ArrayList) (Test2.al_StoreOutput[i].get(j)));
              if ((linearList != null) && ((linearList.size()) > 0)) {
                sched = ((String) (linearList.get(0)));
                // Row layout is fixed: index 0 schedule string, 1 Date, 2 severity, then message
                // fragments from index 3 on.
                mgmtData = ((Date) (linearList.get(1)));
                sev = ((String) (linearList.get(2)));
                String instance = (sev + "=any");
                for (int k = 3; k < (linearList.size()); k++) {
                  msg = ((String) (linearList.get(k)));
                  // the last entry carries a two-character trailer that is dropped
                  if (k + 1 == (linearList.size()))
                    msg = msg.substring(0, msg.length() - 2);
                  // A fragment equal to "<severity>=any" is dropped, so it never appears in the
                  // joined text.
                  if (!(msg.equalsIgnoreCase(instance)))
                    varPart += msg;
                }
                // A row with no kept fragments still yields a line, with "-" as its last field.
                if ((varPart == null) || ((varPart.length()) == 0))
                  varPart = "-";
                addLine(sched + fieldSep + mgmtData + fieldSep + sev + fieldSep + varPart);
              }
            }
          }
        }
      }
      // Upload runs even when no lines were added; any exception here or in the loop is only
      // logged.
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      if (uploadStatus) {
      }
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(e.getMessage());
      logToErrorFile("Error", "Exception while uploading");
    }
  }
}
