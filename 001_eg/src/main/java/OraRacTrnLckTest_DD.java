/*
 * Uploads the detailed-diagnosis lines for one instance's lock-count measure. Lock_count_dd takes
 * the owning OraRacTrnLckTest, derives the instance key from info, and looks up that instance's
 * lines in its ddHash. It adds each line and then calls uploadResults. Any exception is logged and
 * not rethrown.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacTrnLckTest_DD extends EgTest_DD {
  boolean uploadStatus = false;
  private OraRacTrnLckTest conn = null;

  public OraRacTrnLckTest_DD(String testName) {
    super(testName);
  }

  public void Lock_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
{
    try {
      conn = (OraRacTrnLckTest)test;
      String info10 = info;
      // Only the text after the first "+" is used as the key, so info "A+DB01" looks up "DB01".
      // Info without "+" is used unchanged.
      if (info != null && info.indexOf("+") > -1) {
        info10 = info.substring(info.indexOf("+") + 1, info.length());
      }
      Hashtable data = conn.ddHash;
      if (data == null) {
        return;
      }
      ArrayList addList = (ArrayList)data.get(info10);
      System.out.println("[OraRacTrnLckTest_DD].Lock_count_dd() addLine value ==> " + addList);
      if (addList != null && addList.size() > 0) {
        for (int i = 0; i < addList.size(); i++) {
          String addString = (String)addList.get(i);
          addString = addString.trim();
          if (addString != null) {
            addLine(addString);
          }
        }
      }
      // Upload runs even when no lines were found, and it sends the original info, not the
      // stripped key.
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      if (!uploadStatus)
        ;
    } catch (Exception Ex) {
      logToErrorFile("[OraRacTrnLckTest_DD].Lock_count_dd()","Exception while uploading " + Ex.toString());
    }
  }
}
