/*
 * Collects configuration values for WebLogic clusters and hands each cluster's list of values to
 * addNewMeasure under a cluster key. computeMeasures chooses between every cluster and a single
 * one by strClusterName and runs the inherited computeValues check. It then turns the map built by
 * EgXmlConfig into one measure per key; main runs it from the command line.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
WebLogic cluster configuration information
*/
public class WLConfigCluster_cf extends WebLogicConfigBase {

	public WLConfigCluster_cf(String[] args) {
		super(args);
		// 13+1 is one more than the 13 names in configData.
		setMeasureCount(13+1);
		setConfigInfoTestFlag(true);
	}

/*-----------------------------------------------------------------------------
@PARAM params: measure name, measure result
------------------------------------------------------------------------------*/
	public void computeMeasures(Hashtable params) {
		String[] configData = {"Name", "ClusterAddress", "ReplicationGroup", "PreferredSecondaryGroup", "ClusterWeight", "InterfaceAddress", 
								"ClientCertProxyEnabled", "FrontendHTTPPort", "FrontendHTTPSPort", "FrontendHost", "HttpTraceSupportEnabled", 
								"WeblogicPluginEnabled", "Notes"};
		Hashtable sortedConfigs;
		ArrayList list = new ArrayList();

		try {
			// This class treats null or "all" as every cluster, while the server classes use
			// "none" for that. A false computeValues result ends the call with no measures.
			if (strClusterName == null || "all".equalsIgnoreCase(strClusterName)) // all clusters
			{
				if(!computeValues(true)) return;

				String[] str = {"Domain>Cluster"};
				xmlConfig.setRequired(str);
				sortedConfigs = EgXmlConfig.getConfigListAll(xmlConfig.getDataAll("Cluster"), "Domain>Cluster", configData);

				Enumeration enum1 = sortedConfigs.keys();
				String key = "";
				while (enum1.hasMoreElements()) {
					key = (String) enum1.nextElement();
					list = (ArrayList) sortedConfigs.get(key);
					// Keys are used unsplit here, whereas the single-cluster branch below strips
					// the domain part.
					addNewMeasure(key, list);
				} // while
				
			}else{ // if
				if(!computeValues(false)) return;
				sortedConfigs = EgXmlConfig.getConfigList(data, "Domain>Cluster", configData);

				Enumeration enum1 = sortedConfigs.keys();
				String key = "", strClName = "";
				while (enum1.hasMoreElements()) {
					key = (String) enum1.nextElement();
					list = (ArrayList) sortedConfigs.get(key);
					StringTokenizer st1 = new StringTokenizer(key, ">");
					st1.nextToken(); // domain name 
					// Keys have the form domain>cluster, so the second token is the cluster name.
					// A key without '>' throws NoSuchElementException, which the catch prints,
					// ending the loop.
					strClName = st1.nextToken();
					addNewMeasure(strClName, list);
				} // while

			} // if

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		WLConfigCluster_cf test = new WLConfigCluster_cf(args);
		Hashtable htMeasureTable = new Hashtable();
		test.computeMeasures(htMeasureTable);
	}

}
