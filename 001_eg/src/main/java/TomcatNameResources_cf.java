/*
 * Reports the name and parameter settings of each ResourceParams element under
 * GlobalNamingResources in the server configuration. The constructor fixes the measure count and
 * the config-info flag. computeMeasures returns early when the inherited computeValues reports
 * false; otherwise it reads the inherited data and adds one measure for each key that
 * EgXmlConfig.getConfigList returns.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatNameResources_cf extends TomcatConfigBase {
	public TomcatNameResources_cf (String [] args) {
            super(args);
            // Three, one more than the two attribute names listed in computeMeasures.
            int measureCount = 3;
	    setMeasureCount (measureCount);
	    setConfigInfoTestFlag (true);
        }
	public void computeMeasures (Hashtable params) {
            if (!computeValues()) return;
            final String [] attNameArray = {"name", "parameter[name=value]"}; // attributes
            final String tagName = "Server>GlobalNamingResources>ResourceParams"; // ID > XML path

            Hashtable result = EgXmlConfig.getConfigList(data, tagName, attNameArray); // definition at [EgXmlConfig]
            // Hashtable keys come back in no fixed order, so measures are added in no set order.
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
            TomcatNameResources_cf component = new TomcatNameResources_cf (args);
            component.computeMeasures (measures);
    }

}
