/*
 * Reports one state value per service found in a member service table over SNMP. Two columns,
 * service id and state, are fetched by getMeasure and joined on their row key. getServiceName maps
 * each id to a name through serviceNameHash, and ids with no name are skipped. The state is
 * recoded ("1" to 100, "3" to 1, missing to -5, anything else kept) and added as a measure under
 * the service name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 用于Member服务的测试
 */

class IbMemberServiceTest extends EgSnmpGenericTest {

    boolean isFirst = true;

    /**
     * Maps id text to a service name. It is static, filled once when the class loads, shared by
     * every instance and read only by getServiceName.
     */
    private final static Hashtable serviceNameHash = new Hashtable();

    static {
        serviceNameHash.put(new String("1"), "dhcp");
        serviceNameHash.put(new String("2"), "dns");
        serviceNameHash.put(new String("3"), "ntp");
        serviceNameHash.put(new String("4"), "tftp");
        serviceNameHash.put(new String("5"), "http-file-dist");
        serviceNameHash.put(new String("6"), "ftp");
        serviceNameHash.put(new String("7"), "bloxtools-move");
        serviceNameHash.put(new String("8"), "bloxtools");
    }

    public IbMemberServiceTest(String[] params) {
        super(params);
        setMeasureCount(1);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        isNewDynamicInfoTest = true;
    }

    /*
    * 根据OID进行测试
     */
    public void computeMeasures(Hashtable params) {
        try {

            Hashtable t_0 = getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.9.1.1");
            Hashtable t_1 = getMeasure(".1.3.6.1.4.1.7779.3.1.1.2.1.9.1.2");

            // 防止未获取到值的异常退出
            if (t_0 == null || t_0.size() == 0) {
                // isFirst limits the error log to the first empty poll of this instance; later
                // empty polls return silently with no measures.
                if (isFirst) {
                    logToErrorFile("Error :", "IbMemberServiceTest error occured in getMeasure for targetHost:", targetHost);
                    isFirst = false;
                }
                return;
            }
            // id和state的OID分别获取值
            Enumeration e = t_0.keys();
            while (e.hasMoreElements()) {
                String s = (String) e.nextElement();
                String memberServiceName = getServiceName((String) t_0.get(s));
                if (memberServiceName == null)
                    continue;
                // A key missing from the state column gives null here, which becomes -5.
                String memberServiceState = (String) t_1.get(s);
                if (memberServiceState == null || memberServiceState.trim().length() == 0)
                    memberServiceState = "-5";

                    // Only "1" and "3" are recoded; other values such as "2" or "-5" pass through
                    // unchanged to new Double.
                    if (memberServiceState.equalsIgnoreCase("1"))
                        memberServiceState = "100";
                    else if (memberServiceState.equalsIgnoreCase("3"))
                        memberServiceState = "1";
                ArrayList list = new ArrayList();
                // Non-numeric state text throws and ends the loop in the catch below, so services
                // not yet reached get no measure this poll.
                list.add(new Double(memberServiceState));
                addNewMeasure(memberServiceName, list);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据OID获取返回值
    public Hashtable getMeasure(String oid)  {
        boolean result = runSnmpCmdForOid(oid);
        System.err.println("result:" + result);
        Hashtable temp = new Hashtable();
        String firstPart = "";
        String tail = "";
        try {

            if (result) {
                for (int i = 0; i < lhs.length; i++) {
                    // Entries whose name starts with "." are dropped, and the rest are keyed by
                    // name so computeMeasures can join the id and state columns row by row.
                    if (!lhs[i].startsWith(".")) {
                        temp.put(lhs[i], rhs[i]);
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error :", "IbMemberServiceTest error occured in getMeasure", e.toString());
            e.printStackTrace();
        }

        return temp;
    }


    private String getServiceName(String service) {
        String retValue = null;
        try {
            if (service == null)
                return null;

            // Lookup needs an exact string match, so "01" or " 1" finds no name and returns null.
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
