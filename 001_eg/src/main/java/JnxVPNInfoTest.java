/*
 * Reads two scalar SNMP values and reports them together as one measure list, with peers first and
 * gateways second.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class JnxVPNInfoTest extends EgSnmpGenericTest {

    public JnxVPNInfoTest(String[] data) {
        super(data);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        // Two, matching the two values added in computeMeasures.
        setMeasureCount(2);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable table) {

        // Each OID is queried separately, so a failure on one does not stop the other.
        double vpnRemotePeers = getMeasure(".1.3.6.1.4.1.2636.3.26.1.1.1.0");
        double vpnRemoteGateways = getMeasure(".1.3.6.1.4.1.2636.3.26.1.1.2.0");

        ArrayList measureList = new ArrayList();
        measureList.add(new Double(vpnRemotePeers));
        measureList.add(new Double(vpnRemoteGateways));

        System.out.println("[JnxVPNInfoTest]measureList===>" + measureList);

        addNewMeasure(measureList);
    }

    /**
     * The last returned row wins; a failed query, no rows or a non-numeric value yields 0.0, which
     * is then reported like any other reading.
     */
    public double getMeasure(String oid) {

        boolean status = runSnmpCmdForOid(oid);
        String rhsval = "";
        double measure = 0.0;

        if (status) {
            for (int i = 0; i < lhs.length; i++) {
                rhsval = rhs[i];

                try {
                    measure = Double.parseDouble(rhsval);
                } catch (Exception e) {
                    measure = 0.0;
                }
            }
        }

        return measure;

    }
}
