/*
 * Reports the settings of each Context element nested under Server, Service, Engine and Host in
 * the parsed server configuration. It gives one measure row per key, with values looked up for the
 * twenty-three listed attributes. Nothing is reported if the configuration fails to load.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatContext_cf extends TomcatConfigBase {

	public TomcatContext_cf(String[] args) {

		super(args);
		setMeasureCount(24);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {


		if (!computeValues())
			return;


		String[] finders = {"backgroundProcessorDelay", "className", "cookies", "crossContext", "docBase", "override",
				"privileged", "path", "reloadable", "wrapperClass", "allowLinking", "cacheMaxSize",
				"cacheTTL", "cachingAllowed", "caseSensitive", "debug", "managerChecksFrequency",
				"processTlds", "swallowOutput", "tldNamespaceAware", "tldValidation", "useNaming", "workDir"};

		// The path string names the element nesting to search; each key of the result is passed on
		// with its value list unchanged.
		Hashtable response = EgXmlConfig.getConfigList(data, "Server>Service>Engine>Host>Context", finders);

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

	    TomcatContext_cf ftest = new TomcatContext_cf(args);

	    ftest.computeMeasures(new Hashtable());
	}

}
