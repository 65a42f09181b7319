/*
 * Reports the Realm settings of the Engine in the server configuration as configuration measures.
 * computeMeasures stops when the inherited computeValues returns false. Otherwise it asks
 * EgXmlConfig.getConfigList for the listed attributes of each Realm found in the inherited data
 * and adds every returned key, with its value list, as one measure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatRealm_cf extends TomcatConfigBase
{
    public TomcatRealm_cf(String[] args)
    {
        super(args);
        // 28 measures, one more than the 27 attribute names listed in computeMeasures.
        setMeasureCount(28);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures(Hashtable params)
    {
        if (!computeValues())
            return;
        final String []	attNameArray = { "authentication", "connectionName", "connectionPassword", "connectionURL", "contextFactory", "dataSourceName", "derefAliases", "digest",
                "digestEncoding", "driverName", "pathname", "protocol", "roleBase", "roleName", "roleNameCol", "roleSearch", "roleSubtree", "userBase", "userCredCol", "userNameCol",
                "userPassword", "userPattern", "userRoleName", "userRoleTable", "userSearch", "userSubtree", "userTable" };
	final String tagName = "Server>Service>Engine>Realm";

        Hashtable result = EgXmlConfig.getConfigList(data, tagName, attNameArray);
        // Keys are visited in Hashtable order, which is unspecified.
        Enumeration cals = result.keys();
        String	key = "";
        ArrayList values = null;
        while (cals.hasMoreElements()) {
            key = (String) cals.nextElement();
            values = (ArrayList) result.get(key);
            addNewMeasure(key, values);
        }
    }

    public static void main(String[] args)
    {
        Hashtable measures = new Hashtable();
        TomcatRealm_cf component = new TomcatRealm_cf(args);
        component.computeMeasures(measures);
    }
}
