/*
 * Reports JDBC connection pool settings from the WebLogic domain configuration, one measure row
 * for each pool. strServerName chooses the source. When it is null or "none", computeValues(true)
 * and xmlConfig.getDataAll supply every JDBCConnectionPool node, and the map keys are used as row
 * names. Otherwise computeValues(false) fills data, and the pool name is taken from each
 * "Domain>Pool" key. Each value list holds the elements in the order of connPoolElements.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLJDBCConnectionPool_cf extends WebLogicConfigBase {

    public WLJDBCConnectionPool_cf(String[] args) {
        super(args);
        setMeasureCount(19);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures(Hashtable params) {
        // Values come back in this order; "URL" is listed twice, so it is requested in two
        // positions.
        String[] connPoolElements = {
            "Name",
            "DriverName",
            "Properties",
            "TestConnectionsOnReserve",
            "TestTableName",
            "URL",
            "InitialCapacity",
            "CapacityIncrement",
            "InactiveConnectionTimeoutSeconds",
            "RollbackLocalTxUponConnClose",
            "SqlStmtProfilingEnabled",
            "MaxCapacity",
            "Password",
            "RefreshMinutes",
            "ShrinkPeriodMinutes",
            "ShrinkingEnabled",
            "TestConnectionsOnRelease",
            "URL"
        };

        ArrayList splitList = new ArrayList();

        try {
            // "none" is matched in any case; null is treated the same.
            if (strServerName == null || "none".equalsIgnoreCase(strServerName)) {
                if (!computeValues(true)) {
                    return;
                }
                // Registers the node to collect before getDataAll reads it.
                String[] nodes = {"Domain>JDBCConnectionPool"}; 
                xmlConfig.setRequired(nodes);
                Hashtable l_config =
                    EgXmlConfig.getConfigListAll(xmlConfig.getDataAll("JDBCConnectionPool"),
                                                 "Domain>JDBCConnectionPool", connPoolElements);
                Enumeration configIterator = l_config.keys();
                String l_newServerName = "";
                while (configIterator.hasMoreElements()) {
                    String keyName = (String) configIterator.nextElement();
                    splitList = (ArrayList) l_config.get(keyName);
                    // In this mode the key is used as the row name without splitting.
                    addNewMeasure(keyName, splitList);
                }
            } else {
                // A false result ends the test without rows.
                if (!computeValues(false)) {
                    return;
                }

                Hashtable l_config = EgXmlConfig.getConfigList(data, "Domain>JDBCConnectionPool", connPoolElements);
                Enumeration configIterator = l_config.keys();
                String l_newServerName = "";

                while (configIterator.hasMoreElements()) {
                    String keyName = (String) configIterator.nextElement();
                    splitList = (ArrayList) l_config.get(keyName);

                    // Keys look like "Domain>PoolName"; the second token names the measure
                    StringTokenizer st = new StringTokenizer(keyName, ">");
                    String servicesString = st.nextToken();
                    // For a key such as "Domain>Pool1", this yields "Pool1"; a key without ">"
                    // would throw here.
                    String serverName = st.nextToken();

                    addNewMeasure(serverName, splitList);
                }
            }
        }
        catch (Exception e) {
            // Exceptions are printed only; rows added before the failure remain.
            e.printStackTrace();
        }
    }


    public static void main(String args[]) {
        WLJDBCConnectionPool_cf config = new WLJDBCConnectionPool_cf(args);
        config.computeMeasures(new Hashtable());
    }

}
