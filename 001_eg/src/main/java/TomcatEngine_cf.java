/*
 * Reports the backgroundProcessorDelay, className, defaultHost, jvmRoute and debug settings of
 * each Engine element under Server and Service in the parsed server configuration. It gives one
 * measure row per returned key, and nothing when loading fails.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatEngine_cf extends TomcatConfigBase {

	public TomcatEngine_cf(String[] args) {
		super(args);
		setMeasureCount(6);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {

		if (!computeValues())
			return;


		String[] finders = {"backgroundProcessorDelay", "className", "defaultHost", "jvmRoute", "debug"};

		// data was refilled by computeValues just above, so the lookup reflects the file as read
		// on this run.
		Hashtable response = EgXmlConfig.getConfigList(data, "Server>Service>Engine", finders);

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

		TomcatEngine_cf ftest = new TomcatEngine_cf(args);

		ftest.computeMeasures(measures);
	}
}
