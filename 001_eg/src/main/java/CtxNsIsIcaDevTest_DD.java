import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsIcaDevTest_DD extends EgTest_DD {
  boolean uploadStatus = false;

  // Test specific objects
  private CtxNsIsIcaDevTest obj = null;

  public CtxNsIsIcaDevTest_DD (String gateKeeperURL) {
    super(gateKeeperURL);
  }

  /**
   * Writes dataPointId, serial number, total sessions and session launches for one datapoint, then
   * uploads.
   */
  public void Total_session_launches_dd (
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
      obj = (CtxNsIsIcaDevTest) obj1;
      Hashtable ddHashInfo = obj.ddHash;
      if(ddHashInfo == null || ddHashInfo.size() == 0)
        return;
      ArrayList list = null;

      String key = datapoint_id;

      // The "+" prefix is stripped so the key matches how ddHash was filled.
      if (datapoint_id.startsWith("+"))
       key = datapoint_id.substring(1,datapoint_id.length());

      list = (ArrayList) ddHashInfo.get(key);

      if (list == null || list.size() < 4)
        return;

	  String dataPointId = (String)list.get(0);
      String serialNumber = (String)list.get(1);
      // A null count throws here, so no line is written, but the upload below still runs.
      int totalSessions = ((Integer) list.get(2)).intValue();
      int sessionLaunches = ((Integer)list.get(3)).intValue();
	  
	  addLine(dataPointId + fieldSep + serialNumber + fieldSep + totalSessions + fieldSep + sessionLaunches);
	} catch (Exception e) {
	  logToErrorFile("Error"," CtxNsIsIcaDevTest_DD "  + e.toString());
	  e.printStackTrace();
	}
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
