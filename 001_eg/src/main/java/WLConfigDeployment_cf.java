/*
 * Reads three deployment staging settings for each server in the XML config data and adds them as
 * one measure per server name, echoing the map and each entry to standard output. computeMeasures
 * has no all-servers branch; main runs it from the command line.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
WebLogic server deployment configuration information
*/
public class WLConfigDeployment_cf extends WebLogicConfigBase
{

	public WLConfigDeployment_cf(String[] args) {
		super(args);
		setMeasureCount(3+1);
		setConfigInfoTestFlag(true);
	}


/*-----------------------------------------------------------------------------
@PARAM params: measure name, measure result
------------------------------------------------------------------------------*/
	public void computeMeasures(Hashtable params) {
		String[] configData = {"StagingMode", "StagingDirectoryName", "UploadDirectoryName"};
		Hashtable sortedConfigs;
		ArrayList list = new ArrayList();

		// Called before the try, so this check is outside the catch below. A false result ends the
		// call with no measures.
		if(!computeValues()) return;

		try {
			sortedConfigs = EgXmlConfig.getConfigList(data, "Domain>Server", configData);
			// The label says htMeasureTable, but the value printed is the sorted map; neither print affects the measures.
			System.out.println("htMeasureTable=" + sortedConfigs);

			Enumeration enum1 = sortedConfigs.keys();
			String key = "", strSrvName = "";
			while (enum1.hasMoreElements()) {
				key = (String) enum1.nextElement();
				list = (ArrayList) sortedConfigs.get(key);
				StringTokenizer st1 = new StringTokenizer(key, ">");
				st1.nextToken(); // domain name
				// Keys look like domain>server, and the second token becomes the measure name.
				strSrvName = st1.nextToken();
				System.out.println(strSrvName + "**" + list);
				addNewMeasure(strSrvName, list);
			} // while
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		WLConfigDeployment_cf test = new WLConfigDeployment_cf(args);
		Hashtable htMeasureTable = new Hashtable();
		test.computeMeasures(htMeasureTable);
	}

}
