/*
 * Reports per-server tuning settings (socket readers, open socket limit, accept backlog, login
 * timeout and low-memory thresholds) as one measure per server, taken from the Server elements of
 * the XML config. Unlike the general and SSL classes it does not consult strServerName.
 * computeValues() with no argument gates the run, and main drives it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
WebLogic server tuning configuration information
*/
public class WLConfigTuning_cf extends WebLogicConfigBase {

	public WLConfigTuning_cf(String[] args) {
		super(args);
		// 6+3 gives 9, one more than the 8 names in configData.
		setMeasureCount(6+3);
		setConfigInfoTestFlag(true);
	}

/*-----------------------------------------------------------------------------
@PARAM params: measure name, measure result
------------------------------------------------------------------------------*/
	public void computeMeasures(Hashtable params) {
		String[] configData = {"SocketReaders", "MaximumOpenSockets", "AcceptBacklog", "LoginTimeout", "LowMemoryGCThreshold",
								"LowMemoryGranularityLevel", "LowMemorySampleSize", "LowMemoryTimeInterval"}; // 8
		Hashtable sortedConfigs;
		ArrayList list = new ArrayList();

		if(!computeValues()) return;

		try {
			sortedConfigs = EgXmlConfig.getConfigList(data, "Domain>Server", configData);

			Enumeration enum1 = sortedConfigs.keys();
			String key = "";
			while (enum1.hasMoreElements()) {
				key = (String) enum1.nextElement();
				list = (ArrayList) sortedConfigs.get(key);
				StringTokenizer st1 = new StringTokenizer(key, ">");
				st1.nextToken(); // domain name
				// key is reused to hold the server name, the second token of domain>server.
				key = st1.nextToken(); // server name
				addNewMeasure(key, list);
			} // while
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {

		WLConfigTuning_cf test = new WLConfigTuning_cf(args);
		Hashtable htMeasureTable = new Hashtable();
		test.computeMeasures(htMeasureTable);
	}

}
