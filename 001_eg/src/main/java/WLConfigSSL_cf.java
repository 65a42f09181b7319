/*
 * Reports SSL settings of servers, such as enablement, listen port, key alias and certificate
 * file, adding one measure per server from the SSL element under each server in the XML config. As
 * in the other server classes, null or "none" in strServerName selects every server through
 * xmlConfig's full data. Any other value selects a single server through computeValues(false) and
 * the data field; main runs it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
WebLogic server SSL configuration information
*/
public class WLConfigSSL_cf extends WebLogicConfigBase {

	public WLConfigSSL_cf(String[] args) {
		super(args);
		// 6+3 gives 9, which is two more than the 7 SSL attributes listed.
		setMeasureCount(6+3);
		setConfigInfoTestFlag(true);
	}

/*-----------------------------------------------------------------------------
@PARAM params: measure name, measure result
------------------------------------------------------------------------------*/
	public void computeMeasures(Hashtable params) {
		String[] configData = {"Enabled", "IdentityAndTrustLocations", "ListenPort", "CertAuthenticator",
								"HostnameVerifier", "ServerPrivateKeyAlias", "ServerCertificateFileName"};
		Hashtable sortedConfigs;
		ArrayList list = new ArrayList();

		try {
			if (strServerName == null || "none".equalsIgnoreCase(strServerName)) // all servers
			{
				// A false computeValues result returns before the path is registered, so no
				// measures are added.
				if(!computeValues(true)) return;
				String[] str = {"Domain>Server>SSL"};
				xmlConfig.setRequired(str);
				sortedConfigs = EgXmlConfig.getConfigListAll(xmlConfig.getDataAll("SSL"), "Domain>Server>SSL", configData);

				Enumeration enum1 = sortedConfigs.keys();
				String key = "";
				while (enum1.hasMoreElements()) {
					key = (String) enum1.nextElement();
					list = (ArrayList) sortedConfigs.get(key);
					addNewMeasure(key, list);
				} // while
			} else { // if
				if(!computeValues(false)) return;
				sortedConfigs = EgXmlConfig.getConfigList(data, "Domain>Server>SSL", configData);

				Enumeration enum1 = sortedConfigs.keys();
				String key = "", strSrvName = "";
				while (enum1.hasMoreElements()) {
					key = (String) enum1.nextElement();
					list = (ArrayList) sortedConfigs.get(key);
					StringTokenizer st1 = new StringTokenizer(key, ">");
					st1.nextToken(); // domain name
					st1.nextToken(); // server name
					// This is the third segment of a domain>server>... key, as in the remote start
					// class. With fewer segments the tokenizer throws, and the catch prints it.
					strSrvName = st1.nextToken();
					addNewMeasure(strSrvName, list);
				} // while
			} // if

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {

		WLConfigSSL_cf test = new WLConfigSSL_cf(args);
		Hashtable htMeasureTable = new Hashtable();
		test.computeMeasures(htMeasureTable);
	}

}
