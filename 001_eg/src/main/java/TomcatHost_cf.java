/*
 * Reports the deployment and processing settings of each Host element under Server, Service and
 * Engine in the parsed server configuration, such as appBase, autoDeploy and unpackWARs. It gives
 * one measure row per returned key, and nothing when the configuration cannot be loaded.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatHost_cf extends TomcatConfigBase {

	public TomcatHost_cf(String[] args) {
		super(args);
		setMeasureCount(11);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {
		
		if (!computeValues())
			return;
		
		
		String[] finders = {"appBase", "autoDeploy", "backgroundProcessorDelay", "className", "deployOnStartup", "debug",
				"deployXML", "errorReportValveClass", "unpackWARs", "workDir",};
		
		// Each returned key is forwarded to addNewMeasure together with its value list.
		Hashtable response = EgXmlConfig.getConfigList(data, "Server>Service>Engine>Host", finders);
		
		Enumeration keys = response.keys();
		
		String key = "";
		
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			ArrayList values = (ArrayList) response.get(key);
			
			addNewMeasure(key, values);
		}
	}
	
	/**
	 * Main method to spawn local instance of the test.
	 * @param args command line args
	 */

	public static void main(String args[]) {

		Hashtable measures = new Hashtable();
		
		TomcatHost_cf ftest = new TomcatHost_cf(args);
		
	    ftest.computeMeasures(measures);
	}
}
