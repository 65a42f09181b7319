/*
 * Writes the ip and port that CpsClstrStatusTest recorded for one cluster as a line, then uploads
 * the measurement results for it.
 */
import java.util.Hashtable;

public class CpsClstrStatusTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	private CpsClstrStatusTest disc = null;
	String debugFlag = "";
	boolean debug = false;

	public CpsClstrStatusTest_DD(String args) {
		super(args);
	}

	public void Cluster_load_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
										String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest) {

		try {
			// egTest must be the CpsClstrStatusTest that produced the measures; any other type
			// throws and is only logged.
			CpsClstrStatusTest disc = (CpsClstrStatusTest) egTest;
			// Drops the first character of info before using it as a key into ddClusterCfg.
			String inputKey = info.substring(1, info.length());
			Hashtable ddcfg = disc.ddClusterCfg;
			if (ddcfg != null) {
				Hashtable ddVal = (Hashtable) ddcfg.get(inputKey);
				// With no entry for the key, ddVal is null and the exception skips both addLine
				// and the upload.
				String ip = (String) ddVal.get("ip");
				String port = (String) ddVal.get("port");
				if (ip != null && port != null) {
					addLine(ip+fieldSep+port);
				}
			}
			// Runs even when ip or port is null, just without the extra line.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
		 	 									 msmtTime, state);
			
			return;

		} catch (Exception e) {
			logToErrorFile("Error", "CpsClstrStatusTest_DD.Server_load_dd" + "-->" + e.toString());
		}
	}

}
