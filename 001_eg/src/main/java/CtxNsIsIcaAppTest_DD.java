/*
 * Looks up one detail row for a measure and uploads it. The info string, without a leading plus
 * sign, keys into the ddHash of the passed CtxNsIsIcaAppTest. The first four list entries are
 * joined with fieldSep through addLine, and uploadResults then sends the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsIcaAppTest_DD extends EgTest_DD {
  boolean uploadStatus = false;

  // Test specific objects
  private CtxNsIsIcaAppTest obj = null;

  public CtxNsIsIcaAppTest_DD(String testName) {
    super(testName);
  }

  public void Applicaion_launch_count_dd(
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
    try {
      String key = null;

      obj = (CtxNsIsIcaAppTest) obj1;
      Hashtable applHash = obj.ddHash;

      // Returning here leaves the method entirely, so there is no upload when the test holds no
      // detail data.
      if (applHash == null || applHash.size() == 0)
        return;

      //removing leading plus sign
      key = info;

      if (info.startsWith("+"))
        key = info.substring(1, info.length());

      ArrayList list = (ArrayList) applHash.get(key);


      // A missing entry or one with fewer than four elements also returns before the upload. A
      // wrong object or element type instead throws into the catch, and the upload below still
      // runs.
      if (list == null || list.size() < 4)
        return;

      String dataPointId = (String) list.get(0);
      Double slowAppMean = (Double)list.get(1);
      Integer appCount = (Integer)list.get(2);
      Double appUsageMean = (Double)list.get(3);


      addLine(dataPointId + fieldSep + slowAppMean + fieldSep + appCount + fieldSep + appUsageMean);
    } catch (Exception e) {
      logToErrorFile("Error", " CtxNsIsIcaAppTest_DD " + e.toString());
      e.printStackTrace();
    }
    try {
      uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
      if (uploadStatus)
      {
      }
    } catch (Exception e) {
      e.printStackTrace();
      logToErrorFile("Error", "Exception while uploading");
    }
  }

}
