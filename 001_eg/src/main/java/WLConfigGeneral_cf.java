/*
 * Gathers general server settings, from listen address and port to logging, health-check,
 * low-memory and keep-alive values, and adds one measure per server through addNewMeasure.
 * computeMeasures takes every server, from xmlConfig's full Server data, when strServerName is
 * null or "none". Otherwise it takes a single server from the data field after
 * computeValues(false). Exceptions in either branch are printed and end the loop; main drives it
 * from the command line.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
WebLogic server general configuration information
*/
public class WLConfigGeneral_cf extends WebLogicConfigBase {

	public WLConfigGeneral_cf(String[] args) {
		super(args);
		// 55 is one more than the 54 entries in configData, the same +1 used by the cluster and
		// deployment classes.
		setMeasureCount(55);
		setConfigInfoTestFlag(true);
	}

/*-----------------------------------------------------------------------------
@PARAM params: measure name, measure result
------------------------------------------------------------------------------*/
	public void computeMeasures(Hashtable params) {
		// ServerVersion appears twice, as the second and twentieth entries, so the array holds 54
		// names for 53 distinct attributes.
		String[] configData = {"Name", "ServerVersion", "ListenAddress", "ListenPort", "JavaCompiler",
								"JavaCompilerPostClassPath", "JavaCompilerPreClassPath",
								"ExtraRmicOptions", "ExtraEjbcOptions", "ExternalDNSName",
								"AcceptBacklog", "COMEnabled", "ClusterWeight", "ConsoleInputEnabled",
								"DGCIdlePeriodsUntilTimeout", "DefaultProtocol", "DefaultSecureProtocol", "HttpdEnabled", 
								"NativeIOEnabled", "ServerVersion", "SocketReaderTimeoutMaxMillis", "TunnelingClientPingSecs", 
								"TunnelingClientTimeoutSecs",
								"RestartIntervalSeconds", "MaxRestartsWithinInterval", "HealthCheckIntervalSeconds",
								"HealthCheckTimeoutSeconds", "RestartDelaySeconds",
								"SocketReaders", "MaximumOpenSockets", "LoginTimeout", "LowMemoryGCThreshold",
								"LowMemoryGranularityLevel", "LowMemorySampleSize", "LowMemoryTimeInterval",
								"LogFileName", "LogFileBufferKBytes", "MaxLogFileSizeKBytes","LogRotationPeriodMins",
								"LogRotationTimeBegin", "LogFileCount",
								"TransactionLogFilePrefix",
								"FileCount", "FileMinSize", "FileName",
								"NumberOfFilesLimited", "RotationTime", "RotationType",
								"DefaultServerName", "HttpsKeepAliveSecs", "KeepAliveSecs", "MaxPostSize", "PostTimeoutSecs", "Notes"};
		Hashtable sortedConfigs;
		ArrayList list = new ArrayList();
		try {
			if (strServerName == null || "none".equalsIgnoreCase(strServerName)) // all servers
			{
				if(!computeValues(true)) return;
				String[] str = {"Domain>Server"};
				// The Domain>Server path is registered with setRequired just before getDataAll
				// reads the Server data, and the same path goes to getConfigListAll. Keys from
				// that map are used unsplit as measure names.
				xmlConfig.setRequired(str);
				sortedConfigs = EgXmlConfig.getConfigListAll(xmlConfig.getDataAll("Server"), "Domain>Server", configData);

				Enumeration enum1 = sortedConfigs.keys();
				String key = "";
				while (enum1.hasMoreElements()) {
					key = (String) enum1.nextElement();
					list = (ArrayList) sortedConfigs.get(key);
					addNewMeasure(key, list);
				} // while
			} else { // if
				if(!computeValues(false)) return;
				sortedConfigs = EgXmlConfig.getConfigList(data, "Domain>Server", configData);

				Enumeration enum1 = sortedConfigs.keys();
				String key = "", strSrvName = "";
				while (enum1.hasMoreElements()) {
					key = (String) enum1.nextElement();
					list = (ArrayList) sortedConfigs.get(key);
					StringTokenizer st1 = new StringTokenizer(key, ">");
					st1.nextToken(); // domain name
					// This is the second token of a domain>server key. A key with fewer segments
					// makes nextToken throw, and the catch prints it.
					strSrvName = st1.nextToken();
					addNewMeasure(strSrvName, list);
				} // while
			} // if		

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		WLConfigGeneral_cf test = new WLConfigGeneral_cf(args);
		Hashtable htMeasureTable = new Hashtable();
		test.computeMeasures(htMeasureTable);
	}

}
