/*
 * Reports, for each Cluster element under Server, Service, Engine and Host in the parsed server
 * configuration, the values looked up for its class name and three session attributes, one measure
 * row per returned key. A failed load ends the call before any lookup.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatCluster_cf extends TomcatConfigBase {

	public TomcatCluster_cf(String[] args)
	{
		super(args);
		setMeasureCount(5);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {

		if (!computeValues())
			return;


		String[] finders = {"ClassName", "expireSessionsOnShutdown", "useDirtyFlag","notifyListenersOnReplication"};

		Hashtable response = EgXmlConfig.getConfigList(data, "Server>Service>Engine>Host>Cluster", finders);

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

	    TomcatCluster_cf ftest = new TomcatCluster_cf(args);

	    ftest.computeMeasures(measures);
	}
	}
