/*
 * Reports five health-monitor settings for each server found in the WebLogic domain configuration.
 * The inherited computeValues must succeed first; it fills data. EgXmlConfig.getConfigList then
 * maps each "Domain>Server" key to its values in the order of healthElements, and each value list
 * becomes a measure row named after its server.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLHealthMonitor_cf extends WebLogicConfigBase {

    public WLHealthMonitor_cf(String[] args) {
        super(args);
        // 5 matches the number of entries in healthElements.
        setMeasureCount(5);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures(Hashtable params) {
        String[] healthElements = {
            "RestartIntervalSeconds",
            "MaxRestartsWithinInterval",
            "HealthCheckIntervalSeconds",
            "HealthCheckTimeoutSeconds",
            "RestartDelaySeconds"
        };

        ArrayList splitList = new ArrayList();
        // On failure no rows are added and the method returns quietly.
        if (!computeValues()) {
            return;
        }

        try {
            Hashtable l_config = EgXmlConfig.getConfigList(data, "Domain>Server", healthElements);
            Enumeration configIterator = l_config.keys();
            String l_newServerName = "";

            while (configIterator.hasMoreElements()) {
                String keyName = (String) configIterator.nextElement();
                splitList = (ArrayList) l_config.get(keyName);

                // Keys look like "Domain>ServerName"; the second token is the server name
                StringTokenizer st = new StringTokenizer(keyName, ">");
                String servicesString = st.nextToken();
                String serverName = st.nextToken();

                addNewMeasure(serverName, splitList);
            }
        }
        catch (Exception e) {
            // Exceptions are printed only, so rows added before the failure remain.
            e.printStackTrace();
        }
    }


    public static void main(String args[]) {
        WLHealthMonitor_cf config = new WLHealthMonitor_cf(args);
        config.computeMeasures(new Hashtable());
    }

}
