import java.util.ArrayList;

/**
 * Builds detailed diagnosis for the connected-users measure from the string list the test object
 * gathered in its last computeMeasures run.
 */
public class BBerryAgtConTest_DD extends EgTest_DD {
  boolean uploadStatus = false;
  private BBerryAgtConTest usersConn = null;

  public BBerryAgtConTest_DD(String testName) {
    super(testName);
  }

  public void No_of_users_dd(String methodName, String measureName, String targetHost, String reportingName,
                   String portNo, String siteName, String info, String msmtHost,
                   String msmtTime, String state, EgTest test_obj) {
    try {
      // The test object must be a BBerryAgtConTest; any other type throws here, is logged below,
      // and nothing is uploaded.
      usersConn = (BBerryAgtConTest) test_obj;
      String moid = info.substring(1, info.length());
      String val = "";

      ArrayList list = usersConn.ddList;
      if (list == null) return;
      for (int i = 0; i < list.size(); i++) {

        val = (String) list.get(i);
        
        // Null rows from the walk are skipped.
        if(val!=null){
          addLine(val);
        }
      }

      // Upload runs once, after all lines have been added.
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                   info, msmtHost, msmtTime, state);
    } catch (Exception ex) {
      logToErrorFile("[BBerryAgtConTest_DD].No of connected users ",
                     " Exception while uploading " + ex.toString());
    }
  }

}
