import java.util.Hashtable;

/**
 * Drill-down handler that adds the GSLB row's stored text line and then uploads the results.
 */
public class CtxNsGslbVsTest_DD extends EgTest_DD {
  boolean uploadStatus = false;
  private CtxNsGslbVsTest obj = null;

  public CtxNsGslbVsTest_DD(String name) {
    super(name);
  }

  public void Server_state_dd(String l_p1,String l_p2,String l_p3, String l_p4,String l_p5, String l_p6,String l_p7, String l_p8,String l_p9, String l_p10, EgTest
      test) {
      try {
      
        obj = (CtxNsGslbVsTest) test;
        Hashtable ddHash = obj.ddHash;
        // An empty table means there is no data for any row, so nothing is added and the upload is
        // skipped too.
        if (ddHash == null || ddHash.size() == 0) {
          //Dont make full ddvalue as empty
          return;
        }
        String keyStr = l_p7;
        // Strip a leading "+" from the key
        if (l_p7.startsWith("+")) {
          keyStr = l_p7.substring(1, l_p7.length());
        }
        String ddValue = (String) ddHash.get(keyStr);
        // Blank values are not added, though the upload below still runs.
        if (ddValue != null && ddValue.trim().length() > 0) {
          this.addLine(ddValue);
        }
      } catch (Exception ex) {
        this.logToErrorFile("Error"," CtxNsGslbVsTest_DD " + ex.toString());
        ex.printStackTrace();
      }

      try {
        // l_p3 is not passed through to the upload.
        uploadStatus = uploadResults(l_p1,l_p2,l_p4,l_p5,l_p6,l_p7,l_p8,l_p9,l_p10);
        if (!uploadStatus) {
          return; // Silently return
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        this.logToErrorFile("Error","Exception while uploading");
      }

    }
  
  }
