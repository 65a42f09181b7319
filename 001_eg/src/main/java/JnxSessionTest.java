/*
 * Reads four values from a device over SNMP, one query per OID, and reports them together as a
 * single measure list. Port, version and community come from the test parameters in the
 * constructor, and getMeasure turns each query result into a number.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class JnxSessionTest extends EgSnmpGenericTest {

    public JnxSessionTest(String[] data) {
        super(data);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        // Four matches the four values added in computeMeasures, and their order fixes which
        // measure each value fills.
        setMeasureCount(4);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable table) {

        double activeSessions = getMeasure(".1.3.6.1.4.1.2636.3.39.1.12.1.1.1.6");
        double cumulativeSessions = getMeasure(".1.3.6.1.4.1.2636.3.39.1.12.1.1.1.7");
        double dheSessions = getMeasure(".1.3.6.1.4.1.2636.3.39.1.12.1.1.1.8");
        double dheformActiv = getMeasure(".1.3.6.1.4.1.2636.3.39.1.12.1.1.1.9");

        ArrayList measures = new ArrayList();
        measures.add(new Double(activeSessions));
        measures.add(new Double(cumulativeSessions));
        measures.add(new Double(dheSessions));
        measures.add(new Double(dheformActiv));

        System.out.println("[JnxSessionTest]measureList===>" + measures);
        addNewMeasure(measures);
    }

    /**
     * Parses every returned row but keeps only the last row's value; a failed query, no rows or an
     * unparseable last row all give 0.0.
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
