/*
 * Serves as the detail-diagnosis hook for the GSLB virtual-server measures. For one measured
 * server it looks up the detail string that CtxNsGslbVsTest stored in ddHash and adds it as a
 * line, then uploads the result.
 */
import java.util.Hashtable;

public class CtxNsGslbVsTest_DD extends EgTest_DD {
  boolean uploadStatus = false;
  private CtxNsGslbVsTest obj = null;

  public CtxNsGslbVsTest_DD(String name) {
    super(name);
  }

  /**
   * The first block adds at most one detail line. The second block uploads the measurement without
   * targetHost.
   */
  public void Server_state_dd(String methodName,String measureName,String targetHost, String reportingName,String portNo, String siteName,String info, String msmtHost,String msmtTime, String state, EgTest
      test) {
      try {
      
        obj = (CtxNsGslbVsTest) test;
        Hashtable ddHash = obj.ddHash;
        // A return inside this try exits the whole method, so an empty ddHash also skips the
        // upload below.
        if (ddHash == null || ddHash.size() == 0) {
          //Dont make full ddvalue as empty
          return;
        }
        String keyStr = info;
        // Strip a leading "+" from the key
        if (info.startsWith("+")) {
          keyStr = info.substring(1, info.length());
        }
        String ddValue = (String) ddHash.get(keyStr);
        // Null or blank detail strings add no line, but the upload still runs.
        if (ddValue != null && ddValue.trim().length() > 0) {
          this.addLine(ddValue);
        }
      } catch (Exception ex) {
        this.logToErrorFile("Error"," CtxNsGslbVsTest_DD " + ex.toString());
        ex.printStackTrace();
      }

      try {
        // targetHost is not passed through to the upload.
        uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
        if (!uploadStatus) {
          return; // Silently return
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        this.logToErrorFile("Error","Exception while uploading");
      }

    }
  
  }
