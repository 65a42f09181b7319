/*
 * Reports the name and parameter settings of each ResourceParams element inside a Host's Context.
 * When the inherited computeValues succeeds, getConfigList reads these attributes for that path
 * from the inherited data, and every returned key is added as a measure carrying its value list.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatResources_cf extends TomcatConfigBase {
	public TomcatResources_cf (String [] args) {
            super(args);
            // Three, one more than the two attribute names listed in computeMeasures.
            int measureCount = 3;
	    setMeasureCount (measureCount);
	    setConfigInfoTestFlag (true);
        }
	public void computeMeasures (Hashtable params) {
            if (!computeValues()) return;
            final String [] attNameArray = {"name", "parameter[name=value]"}; // attributes
            final String tagName = "Server>Service>Engine>Host>Context>ResourceParams"; // ID > XML path

            Hashtable result = EgXmlConfig.getConfigList(data, tagName, attNameArray); // definition at [EgXmlConfig]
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
            TomcatResources_cf component = new TomcatResources_cf (args);
            component.computeMeasures (measures);
    }

}
