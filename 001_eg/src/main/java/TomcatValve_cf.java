/*
 * computeMeasures proceeds only when the inherited computeValues returns true. It then asks
 * getConfigList for the eight listed attributes of each Valve under a Host in the inherited data
 * and adds every returned key, with its value list, as one measure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports access log Valve settings for Valves placed directly inside a Host element.
 */
public class TomcatValve_cf extends TomcatConfigBase {
	public TomcatValve_cf (String [] args) {
            super(args);
            // Nine, one more than the eight attribute names listed in computeMeasures.
            int measureCount = 9;
	    setMeasureCount (measureCount);
	    setConfigInfoTestFlag (true);
        }
	public void computeMeasures (Hashtable params) {
            if (!computeValues()) return;
            final String [] attNameArray = {"directory", "pattern", "prefix", "resolveHosts", "suffix", "rotatable", "condition", "fileDateFormat"}; // attributes
            final String tagName = "Server>Service>Engine>Host>Valve"; // ID > XML path

            Hashtable result = EgXmlConfig.getConfigList(data, tagName, attNameArray); // definition at [EgXmlConfig]
            // Keys are enumerated in Hashtable order, so measures are not added in a fixed order.
            Enumeration cals = result.keys();
            String key = "";
            ArrayList values = null;
            while (cals.hasMoreElements()) {
                key = (String) cals.nextElement();
                values = (ArrayList) result.get(key);
                addNewMeasure(key, values);
            }
	}

	public static void main (String [] args) {
            Hashtable measures = new Hashtable ();
            TomcatValve_cf component = new TomcatValve_cf (args);
            component.computeMeasures (measures);
    }

}
