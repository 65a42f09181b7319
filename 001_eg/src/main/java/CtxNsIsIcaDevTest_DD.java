/*
 * Writes one detail row for a device and uploads it. The info string, without a leading plus sign,
 * keys into the ddHash of a CtxNsIsIcaDevTest, and entries 0 to 3 go to addLine joined with
 * fieldSep.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsIcaDevTest_DD extends EgTest_DD {
  boolean uploadStatus = false;

  // Test specific objects
  private CtxNsIsIcaDevTest obj = null;

  public CtxNsIsIcaDevTest_DD (String testName) {
    super(testName);
  }

  public void Total_session_launches_dd (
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
      obj = (CtxNsIsIcaDevTest) obj1;
      Hashtable ddHashInfo = obj.ddHash;
      // An empty table, or below a missing or short list, returns before the upload; exceptions in
      // this block instead fall through to it.
      if(ddHashInfo == null || ddHashInfo.size() == 0)
        return;
      ArrayList list = null;

      String key = info;

      if (info.startsWith("+"))
       key = info.substring(1,info.length());

      list = (ArrayList) ddHashInfo.get(key);

      if (list == null || list.size() < 4)
        return;

	  String dataPointId = (String)list.get(0);
      String serialNumber = (String)list.get(1);
      // A null Integer throws here and no row is written, though the upload still runs.
      int totalSessions = ((Integer) list.get(2)).intValue();
      int sessionLaunches = ((Integer)list.get(3)).intValue();
	  
	  addLine(dataPointId + fieldSep + serialNumber + fieldSep + totalSessions + fieldSep + sessionLaunches);
	} catch (Exception e) {
	  logToErrorFile("Error"," CtxNsIsIcaDevTest_DD "  + e.toString());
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
