/*
 * Reports the description, override, type and value settings of each Environment entry in the
 * global naming resources of the parsed server configuration, one measure row per returned key. It
 * stops early when the configuration cannot be loaded.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatEnvironment_cf extends TomcatConfigBase {

	public TomcatEnvironment_cf(String[] args) {
		super(args);
		setMeasureCount(5);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {

		if (!computeValues())
			return;

		String[] finders = {"description", "override", "type", "value"};

		// Unlike the other lookups, this path sits under GlobalNamingResources directly below
		// Server, not under a Service.
		Hashtable response = EgXmlConfig.getConfigList(data, "Server>GlobalNamingResources>Environment", finders);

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

		TomcatEnvironment_cf ftest = new TomcatEnvironment_cf(args);

		ftest.computeMeasures(measures);
	}
}
