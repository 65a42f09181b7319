/*
 * Reports one state value per node component listed in a node service table over SNMP.
 * computeMeasures fetches two columns, component id and state, through getMeasure and joins them
 * on their row key. getServiceName maps the id to a name through serviceNameHash; ids with no
 * entry are skipped. The state is recoded and added as a single measure named after the component.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 用于服务监控
 */

class IbNodeServiceTest extends EgSnmpGenericTest {

    boolean isFirst = true;

    /**
     * Maps id text to a component name. The table is static, built once when the class loads and
     * shared by all instances. It holds 48 entries, for ids "9" through "56".
     */
    private final static Hashtable serviceNameHash = new Hashtable();

    static {

        serviceNameHash.put("9", "node-status");
        serviceNameHash.put("10", "disk-usage");
        serviceNameHash.put("11", "enet-lan");
        serviceNameHash.put("12", "enet-lan2");
        serviceNameHash.put("13", "enet-ha");
        serviceNameHash.put("14", "enet-mgmt");
        serviceNameHash.put("15", "lcd");
        serviceNameHash.put("16", "memory");
        serviceNameHash.put("17", "replication");
        serviceNameHash.put("18", "db-object");
        serviceNameHash.put("19", "raid-summary");
        serviceNameHash.put("20", "raid-disk1");
        serviceNameHash.put("21", "raid-disk2");
        serviceNameHash.put("22", "raid-disk3");
        serviceNameHash.put("23", "raid-disk4");
        serviceNameHash.put("24", "raid-disk5");
        serviceNameHash.put("25", "raid-disk6");
        serviceNameHash.put("26", "raid-disk7");
        serviceNameHash.put("27", "raid-disk8");
        serviceNameHash.put("28", "fan1");
        serviceNameHash.put("29", "fan2");
        serviceNameHash.put("30", "fan3");
        serviceNameHash.put("31", "fan4");
        serviceNameHash.put("32", "fan5");
        serviceNameHash.put("33", "fan6");
        serviceNameHash.put("34", "fan7");
        serviceNameHash.put("35", "fan8");
        serviceNameHash.put("36", "power-supply1");
        serviceNameHash.put("37", "power-supply2");
        serviceNameHash.put("38", "ntp-sync");
        serviceNameHash.put("39", "cpu1-temp");
        serviceNameHash.put("40", "cpu2-temp");
        serviceNameHash.put("41", "sys-temp");
        serviceNameHash.put("42", "raid-battery");
        serviceNameHash.put("43", "cpu-usage");
        serviceNameHash.put("44", "ospf");
        serviceNameHash.put("45", "bgp");
        serviceNameHash.put("46", "mgm-service");
        serviceNameHash.put("47", "subgrid-conn");
        serviceNameHash.put("48", "network-capacity");
        serviceNameHash.put("49", "reporting");
        serviceNameHash.put("50", "dns-cache-acceleration");
        serviceNameHash.put("51", "ospf6");
        serviceNameHash.put("52", "swap-usage");

        serviceNameHash.put("53", "discovery-consolidator");
        serviceNameHash.put("54", "discovery-collector");
        serviceNameHash.put("55", "discovery-capacity");
        serviceNameHash.put("56", "threat-protection");

    }

    public IbNodeServiceTest(String[] params) {
        super(params);
        // One value per component, because each component is a separate measure keyed by its name.
        setMeasureCount(1);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params) {
        try {

            Hashtable t_0 = getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.10.1.1");
            Hashtable t_1 = getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.10.1.2");

            // An empty id column ends the poll with no measures. Only the first such poll of this
            // instance is logged, because isFirst is cleared after logging.
            if (t_0 == null || t_0.size() == 0) {
                if (isFirst) {
                    logToErrorFile("Error :", "IbNodeServiceTest error occured in getMeasure for targetHost:",targetHost);
                    isFirst = false;
                }
                return;
            }

            Enumeration e = t_0.keys();
            while (e.hasMoreElements()) {
                String s = (String) e.nextElement();
                // t_0 values are the ids. An id outside "9" to "56", or one with extra spaces, has
                // no name and the row is skipped.
                String nodeServiceName = getServiceName((String) t_0.get(s));
                if (nodeServiceName == null)
                    continue;

                // The state comes from the same row key in the second column. If that column lacks
                // the key, null becomes -5.
                String nodeServiceState = (String) t_1.get(s);
                if (nodeServiceState == null || nodeServiceState.trim().length() == 0)
                    nodeServiceState = "-5";

                    // Recoding: "1" becomes 100 and "3" becomes 1. Any other text, including "2"
                    // and the -5 default, passes through unchanged.
                    if (nodeServiceState.equalsIgnoreCase("1"))
                        nodeServiceState = "100";
                     else if (nodeServiceState.equalsIgnoreCase("3"))
                        nodeServiceState = "1";

                ArrayList list = new ArrayList();
                // Non-numeric state text throws NumberFormatException. The outer catch then ends
                // the loop, so components not yet reached get no measure this poll, while those
                // already added keep theirs.
                list.add(new Double(nodeServiceState));
                addNewMeasure(nodeServiceName, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Hashtable getMeasure(String oid) {
        boolean result  = runSnmpCmdForOid(oid);
        Hashtable temp = new Hashtable();
        String firstPart = "";
        String tail = "";
        try {
            if (result) {
                for (int i = 0; i < lhs.length; i++) {
                    if (!lhs[i].startsWith(".")) {
                        // Entries whose name starts with "." are dropped. The rest are keyed by
                        // name, and that shared key is what joins the id and state columns.
                        temp.put(lhs[i], rhs[i]);
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error :", "IbNodeServiceTest error occured in getMeasure",e.toString());
            e.printStackTrace();
        }
        return temp;
    }

    private String getServiceName(String service) {
        String retValue = null;
        try {
            if (service == null)
                return null;

            // Exact string match, so the null check above is what keeps a missing id from reaching
            // Hashtable.get.
            retValue = (String) serviceNameHash.get(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    private double getDoubleValue(String t) {
        // Returns -5 when t does not parse as a double.
        double retValue = -5;
        try {
            retValue = Double.parseDouble(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }
}
