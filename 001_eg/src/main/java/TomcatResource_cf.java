/*
 * Reports the auth, description, className, scope and type attributes of each Resource under
 * GlobalNamingResources. Once the inherited computeValues succeeds, getConfigList pulls these
 * attributes from the inherited data, and each returned key becomes one measure with its value
 * list.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatResource_cf extends TomcatConfigBase {
	public TomcatResource_cf (String [] args) {
            super(args);
            // Six, one more than the five attribute names listed in computeMeasures.
            int measureCount = 6;
	    setMeasureCount (measureCount);
	    setConfigInfoTestFlag (true);
        }
	public void computeMeasures (Hashtable params) {
            // A false result from computeValues means no measure is added at all.
            if (!computeValues()) return;
            final String [] attNameArray = {"auth", "description", "className", "scope", "type"}; // attributes
            final String tagName = "Server>GlobalNamingResources>Resource"; // ID > XML path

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
            TomcatResource_cf component = new TomcatResource_cf (args);
            component.computeMeasures (measures);
    }

}
