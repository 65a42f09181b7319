/*
 * Reports the className and debug attributes of each Service element. Once the inherited
 * computeValues succeeds, getConfigList extracts them from the inherited data, and each returned
 * key is added as a measure with its value list.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatService_cf extends TomcatConfigBase {
	public TomcatService_cf (String [] args) {
            super(args);
            // Three, one more than the two attribute names listed in computeMeasures.
            int measureCount = 3;
	    setMeasureCount (measureCount);
	    setConfigInfoTestFlag (true);
        }
	public void computeMeasures (Hashtable params) {
            if (!computeValues()) return;
            final String [] attNameArray = {"className", "debug"}; // attributes
            final String tagName = "Server>Service"; // ID > XML path

            Hashtable result = EgXmlConfig.getConfigList(data, tagName, attNameArray); // definition at [EgXmlConfig]
            // Keys come in Hashtable order, so measure order is not fixed.
            Enumeration cals = result.keys();
            String	key = "";
            ArrayList values = null;
            while (cals.hasMoreElements()) {
                key = (String) cals.nextElement();
                values = (ArrayList) result.get(key);
                addNewMeasure(key, values);
            }
	}

	public static void main (String [] args) {
            Hashtable measures = new Hashtable ();
            TomcatService_cf component = new TomcatService_cf (args);
            component.computeMeasures (measures);
    }
}
