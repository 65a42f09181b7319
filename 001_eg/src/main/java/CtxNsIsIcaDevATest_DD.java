/*
 * Writes one detail row for a device and uploads it. The info string, without a leading plus sign,
 * keys into the ddHash of a CtxNsIsIcaDevATest. Entries 0 to 4 are joined with fieldSep through
 * addLine before uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsIcaDevATest_DD extends EgTest_DD {
  boolean uploadStatus = false;

  // Test specific objects
  private CtxNsIsIcaDevATest obj = null;

  public CtxNsIsIcaDevATest_DD (String testName) {
    super(testName);
  }

  public void Active_session_count_dd (
    String methodName,
    String measureName,
    String targetHost,
    String reportingName,
    String portNo,
    String siteName,
    String info,
    String msmtHost,
    String msmtTime,
    String state,
    EgTest obj1
  ) {
    try{
      obj = (CtxNsIsIcaDevATest) obj1;
      Hashtable ddHashInfo = obj.ddHash;
      // This return skips the upload too; only exceptions thrown in this block fall through to the
      // upload below.
      if(ddHashInfo == null || ddHashInfo.size() == 0)
        return;
      ArrayList list = null;

      String key = info;

      // For example, "+dev7" becomes the key "dev7".
      if (info.startsWith("+"))
       key = info.substring(1,info.length());

      list = (ArrayList) ddHashInfo.get(key);

      if (list == null || list.size() < 5)
        return;

	  String dataPointId = (String)list.get(0);
      String serialNumber = (String)list.get(1);
      // A null count here throws NullPointerException into the catch, whereas computeMeasures
      // turns it into -5.
      int activeSessions = ((Integer) list.get(2)).intValue();
      int inactiveSessions = ((Integer)list.get(3)).intValue();
	  int totalSessions = ((Integer) list.get(4)).intValue();

	  addLine(dataPointId + fieldSep + serialNumber + fieldSep + activeSessions + fieldSep + inactiveSessions + fieldSep + totalSessions);
	} catch (Exception e) {
	  logToErrorFile("Error"," CtxNsIsIcaDevATest_DD "  + e.toString());
	  e.printStackTrace();
	}
	try {
	  uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	  if(uploadStatus)
	  {
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	  logToErrorFile("Error", "Exception while uploading");
	}

  }

}
