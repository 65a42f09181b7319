import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Detailed diagnosis for the application test: reads the rows kept in ddHash by the test object
 * passed in and writes one line per call.
 */
public class CtxNsIsIcaAppTest_DD extends EgTest_DD {
  boolean uploadStatus = false;

  // Test specific objects
  private CtxNsIsIcaAppTest obj = null;

  public CtxNsIsIcaAppTest_DD(String gateKeeperURL) {
    super(gateKeeperURL);
  }

  public void Applicaion_launch_count_dd(
    String server_id,
    String server_name,
    String org_id,
    String org_name,
    String job_id,
    String probe_id,
    String datapoint_id,
    String start_time,
    String end_time,
    String job_mode,
    EgTest obj1
  ) {
    try {
      String key = null;

      obj = (CtxNsIsIcaAppTest) obj1;
      Hashtable applHash = obj.ddHash;

      if (applHash == null || applHash.size() == 0)
        return;

      //removing leading plus sign
      key = datapoint_id;

      // Datapoint ids may carry a leading "+" that the ddHash keys do not, so it is stripped
      // before the lookup.
      if (datapoint_id.startsWith("+"))
        key = datapoint_id.substring(1, datapoint_id.length());

      ArrayList list = (ArrayList) applHash.get(key);


      // Rows with fewer than four fields are skipped, but the upload below still runs.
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
    // The upload runs even when the lookup returned early with no line added, because that return
    // only leaves the first try block.
    try {
      uploadStatus = uploadResults(server_id, server_name, org_name, job_id, probe_id, datapoint_id, start_time, end_time, job_mode);
      if (uploadStatus)
      {
      }
    } catch (Exception e) {
      e.printStackTrace();
      logToErrorFile("Error", "Exception while uploading");
    }
  }

}
