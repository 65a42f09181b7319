/*
 * Reports the verbosity, directory, prefix, suffix and timestamp settings of each Logger element
 * nested under Host in the parsed server configuration, giving one measure row per returned key. A
 * failed load ends the call before any lookup.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatLogger_cf extends TomcatConfigBase {

	public TomcatLogger_cf(String[] args) {

		super(args);
		setMeasureCount(6);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {


		if (!computeValues())
			return;

		String[] finders = {"verbosity", "directory", "prefix", "suffix", "timestamp"};

		// data holds the table that computeValues just refilled from server.xml.
		Hashtable response = EgXmlConfig.getConfigList(data, "Server>Service>Engine>Host>Logger", finders);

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

		   TomcatLogger_cf ftest = new TomcatLogger_cf(args);

		    ftest.computeMeasures(new Hashtable());
			}
	}
