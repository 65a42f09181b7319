/*
 * Reports JDBC data source settings from the WebLogic domain configuration, one measure row for
 * each data source. strDataSourceName chooses the source. When it is null or "all",
 * computeValues(true) and xmlConfig.getDataAll supply every JDBCDataSource node, and the map keys
 * name the rows. Otherwise computeValues(false) fills data, and the name is split from each
 * "Domain>Name" key. Values follow the order of connPoolElements.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLJDBCDataSource_cf extends WebLogicConfigBase {

    public WLJDBCDataSource_cf(String[] args) {
        super(args);
        setMeasureCount(11);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures(Hashtable params) {
        String[] connPoolElements = {
            "Name",
            "Targets",
            "ConnectionWaitPeriod",
            "JNDIName",
            "PoolName",
            "RowPrefetchEnabled",
            "RowPrefetchSize",
            "StreamChunkSize",
            "WaitForConnectionEnabled",            
            "Notes"
        };

        ArrayList splitList = new ArrayList();

        try {
            // "all" is matched in any case, and a null name means the same.
            if (strDataSourceName == null || "all".equalsIgnoreCase(strDataSourceName)) {
                if (!computeValues(true)) {
                    return;
                }
                // Registers the node to collect before getDataAll reads it.
                String[] nodes = {"Domain>JDBCDataSource"}; 
                xmlConfig.setRequired(nodes);
                Hashtable l_config =
                    EgXmlConfig.getConfigListAll(xmlConfig.getDataAll("JDBCDataSource"),
                                                 "Domain>JDBCDataSource", connPoolElements);
                Enumeration configIterator = l_config.keys();
                String l_newServerName = "";
                while (configIterator.hasMoreElements()) {
                    String keyName = (String) configIterator.nextElement();
                    splitList = (ArrayList) l_config.get(keyName);
                    // Keys are used as row names without splitting in this mode.
                    addNewMeasure(keyName, splitList);
                }
            } else {
                // A false result ends the test without rows.
                if (!computeValues(false)) {
                    return;
                }

                Hashtable l_config = EgXmlConfig.getConfigList(data, "Domain>JDBCDataSource", connPoolElements);
                Enumeration configIterator = l_config.keys();
                String l_newServerName = "";

                while (configIterator.hasMoreElements()) {
                    String keyName = (String) configIterator.nextElement();
                    splitList = (ArrayList) l_config.get(keyName);

                    // Keys look like "Domain>DataSourceName"; the second token names the measure
                    StringTokenizer st = new StringTokenizer(keyName, ">");
                    String servicesString = st.nextToken();
                    // For a key such as "Domain>DS1", this yields "DS1"; a key without ">" would
                    // throw here.
                    String dataSrcName = st.nextToken();

                    addNewMeasure(dataSrcName, splitList);
                }
            }
        }
        catch (Exception e) {
            // Exceptions are printed only; rows added before the failure remain.
            e.printStackTrace();
        }
    }


    public static void main(String args[]) {
        // Runs one collection from the command-line arguments with an empty parameter table.
        WLJDBCDataSource_cf config = new WLJDBCDataSource_cf(args);
        config.computeMeasures(new Hashtable());
    }

}
