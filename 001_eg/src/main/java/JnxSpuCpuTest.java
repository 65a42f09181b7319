/*
 * Reads one value over SNMP, using the port, version and community from the test parameters, and
 * reports it as a one-element measure list.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class JnxSpuCpuTest extends EgSnmpGenericTest {

    public JnxSpuCpuTest(String[] data) {
        super(data);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        // One measure, matching the single value added in computeMeasures.
        setMeasureCount(1);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable table) {

        double spuCPU = getMeasure(".1.3.6.1.4.1.2636.3.39.1.12.1.1.1.4");

        ArrayList measureList = new ArrayList();
        measureList.add(new Double(spuCPU));

        System.out.println("[JnxSpuCpuTest]Measure:" + measureList);

        addNewMeasure(measureList);
    }

    /**
     * The last returned row supplies the result; a failed query, an empty result or text that is
     * not a number yields 0.0.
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
