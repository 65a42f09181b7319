/*
 * Reports the fullName, groups and roles attributes of each user in tomcat-users.xml. The
 * inherited computeValues loads the file into data, getConfigList extracts the attributes, and
 * each user is added as a measure under a shortened key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatUsers_cf extends TomcatUsersBase {

  public TomcatUsers_cf (String [] args) {
    super(args);
    // Four, one more than the three attribute names listed in computeMeasures.
    int measureCount = 4;
    setMeasureCount (measureCount);
    setConfigInfoTestFlag (true);
  }

  public void computeMeasures (Hashtable params) {
    if (!computeValues()) return;
    final String [] attNameArray = {"fullName", "groups", "roles"}; // attributes
    final String tagName = "tomcat-users>user"; // ID > XML path

    Hashtable               result = EgXmlConfig.getConfigList(data, tagName, attNameArray); // definition at [EgXmlConfig]
    Enumeration             cals = result.keys();
    String                  key = "";
    ArrayList               values = null;

    while (cals.hasMoreElements()) {
      key = (String) cals.nextElement();
      values = (ArrayList)result.get(key);
      // Cuts the key after the first "tomcat-users>", so a key beginning "tomcat-users>user" is
      // reported from "user" onward.
      int temp = key.indexOf("tomcat-users>");
      key = key.substring(temp + "tomcat-users>".length());
      addNewMeasure(key, values);
    }
  }

  public static void main (String [] args) {
    Hashtable measures = new Hashtable ();
    TomcatUsers_cf component = new TomcatUsers_cf (args);
    component.computeMeasures (measures);
  }
}
