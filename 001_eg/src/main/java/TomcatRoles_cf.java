/*
 * Reports the description of each role in tomcat-users.xml. computeValues from TomcatUsersBase
 * reads the file into data, getConfigList extracts the attribute, and each role is added as a
 * measure under a shortened key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatRoles_cf extends TomcatUsersBase {
	public TomcatRoles_cf (String [] args) {
            super(args);
            int measureCount = 2;
	    setMeasureCount (measureCount);
	    setConfigInfoTestFlag (true);
        }
	public void computeMeasures (Hashtable params) {
            if (!computeValues()) return;
            final String [] attNameArray = {"description"}; // attributes
            final String tagName = "tomcat-users>role"; // ID > XML path

            Hashtable result = EgXmlConfig.getConfigList(data, tagName, attNameArray); // definition at [EgXmlConfig]
            // A null result flags a configuration error, and no measure is added.
            if (result == null) {
                configError = true;
                return;
            }
            Enumeration cals = result.keys();
            String key = "";
            ArrayList values = null;
            while (cals.hasMoreElements()) {
                key = (String) cals.nextElement();
                values = (ArrayList) result.get(key);
                if (values != null) {
                    // Only the first "-" entry in the list is replaced with "None".
                    int temp = values.indexOf("-");
                    if (temp >= 0) {
                        values.set(temp, "None");
                    }
                }
                // Drops everything up to and including the first "tomcat-users>", so a key
                // beginning "tomcat-users>role" is reported from "role" on.
                int temp = key.indexOf("tomcat-users>");
                key = key.substring(temp + "tomcat-users>".length());
                addNewMeasure(key, values);
            }
	}

	public static void main (String [] args) {
            Hashtable measures = new Hashtable ();
            TomcatRoles_cf component = new TomcatRoles_cf (args);
            component.computeMeasures (measures);
        }

}
