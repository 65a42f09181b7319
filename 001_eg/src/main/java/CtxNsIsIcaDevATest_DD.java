import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsIcaDevATest_DD extends EgTest_DD {
  boolean uploadStatus = false;

  // Test specific objects
  private CtxNsIsIcaDevATest obj = null;

  public CtxNsIsIcaDevATest_DD (String gateKeeperURL) {
    super(gateKeeperURL);
  }

  /**
   * Writes dataPointId, serial number and the active, inactive and total counts for one datapoint,
   * then uploads.
   */
  public void Active_session_count_dd (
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
    try{
      obj = (CtxNsIsIcaDevATest) obj1;
      Hashtable ddHashInfo = obj.ddHash;
      if(ddHashInfo == null || ddHashInfo.size() == 0)
        return;
      ArrayList list = null;

      String key = datapoint_id;

      if (datapoint_id.startsWith("+"))
       key = datapoint_id.substring(1,datapoint_id.length());

      list = (ArrayList) ddHashInfo.get(key);

      if (list == null || list.size() < 5)
        return;

	  String dataPointId = (String)list.get(0);
      String serialNumber = (String)list.get(1);
      // Unlike the test itself, a null count here throws inside the try, so no line is added but
      // the upload still runs.
      int activeSessions = ((Integer) list.get(2)).intValue();
      int inactiveSessions = ((Integer)list.get(3)).intValue();
	  int totalSessions = ((Integer) list.get(4)).intValue();

	  addLine(dataPointId + fieldSep + serialNumber + fieldSep + activeSessions + fieldSep + inactiveSessions + fieldSep + totalSessions);
	} catch (Exception e) {
	  logToErrorFile("Error"," CtxNsIsIcaDevATest_DD "  + e.toString());
	  e.printStackTrace();
	}
	// The upload always runs, even after an early return or an exception in the block above.
	try {
	  uploadStatus = uploadResults(server_id, server_name, org_name, job_id, probe_id, datapoint_id, start_time, end_time, job_mode);
	  if(uploadStatus)
	  {
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	  logToErrorFile("Error", "Exception while uploading");
	}

  }

}
