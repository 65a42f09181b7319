/*
 * Reports the remote start settings of servers, such as Java home, class path, arguments and start
 * user, as one measure per server. The values come from the ServerStart element under each server
 * in the XML config. computeMeasures covers every server when strServerName is null or "none" and
 * one server otherwise, gated by computeValues in both cases; main runs it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
WebLogic server remote start configuration information
*/
public class WLConfigRemoteStart_cf extends WebLogicConfigBase
{

	public WLConfigRemoteStart_cf(String[] args) {
		super(args);
		// 9 is one more than the 8 names in configData.
		setMeasureCount(9);
		setConfigInfoTestFlag(true);
	}


/*-----------------------------------------------------------------------------
@PARAM params: measure name, measure result
------------------------------------------------------------------------------*/
	public void computeMeasures(Hashtable params) {
		String[] configData = {"Name", "JavaHome", "BEAHome", "RootDirectory", 
								"ClassPath", "Arguments", "SecurityPolicyFile", "UserName"
								};
		Hashtable sortedConfigs;
		ArrayList list = new ArrayList();
		try {
			if (strServerName == null || "none".equalsIgnoreCase(strServerName)) // all servers
			{
				if(!computeValues(true)) return;
				String[] str = {"Domain>Server>ServerStart"};
				xmlConfig.setRequired(str);
				// The element name and the path both point at ServerStart, one level below Server.
				// Keys of the resulting map are passed on whole.
				sortedConfigs = EgXmlConfig.getConfigListAll(xmlConfig.getDataAll("ServerStart"), "Domain>Server>ServerStart", configData);

				Enumeration enum1 = sortedConfigs.keys();
				String key = "";
				while (enum1.hasMoreElements()) {
					key = (String) enum1.nextElement();
					list = (ArrayList) sortedConfigs.get(key);
					addNewMeasure(key, list);
				} // while
			} else { // if
				if(!computeValues(false)) return;
				sortedConfigs = EgXmlConfig.getConfigList(data, "Domain>Server>ServerStart", configData);

				Enumeration enum1 = sortedConfigs.keys();
				String key = "", strSrvName = "";
				while (enum1.hasMoreElements()) {
					key = (String) enum1.nextElement();
					list = (ArrayList) sortedConfigs.get(key);
					StringTokenizer st1 = new StringTokenizer(key, ">");
					st1.nextToken(); // domain name 
					st1.nextToken(); // server name
					// Keys here have three segments, domain>server>last, and the third becomes the
					// measure name. A shorter key throws NoSuchElementException, which is caught
					// and printed below.
					strSrvName = st1.nextToken();
					addNewMeasure(strSrvName, list);
				} // while
			} // if		

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		WLConfigRemoteStart_cf test = new WLConfigRemoteStart_cf(args);
		Hashtable htMeasureTable = new Hashtable();
		test.computeMeasures(htMeasureTable);
	}

}
