/*
 * Queries one SNMP OID with the port, version and community taken from the parameters, and reports
 * the parsed value as the only measure, in the same way as JnxSpuCpuTest.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class JnxSpuMemoryTest extends EgSnmpGenericTest {

    public JnxSpuMemoryTest(String[] data) {
        super(data);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        // One measure, matching the single value added in computeMeasures.
        setMeasureCount(1);
        isNewDynamicInfoTest = true;
    }

    /**
     * The value comes from the .5 column, not the .4 column that the CPU test reads.
     */
    public void computeMeasures(Hashtable table) {

        double spuMemory = getMeasure(".1.3.6.1.4.1.2636.3.39.1.12.1.1.1.5");

        ArrayList measureList = new ArrayList();
        measureList.add(new Double(spuMemory));

        System.out.println("[JnxSpuMemoryTest]====>Measure:" + measureList);

        addNewMeasure(measureList);
    }

    /**
     * Each returned row overwrites the result, so the last row decides it; a query failure, no
     * rows or a non-numeric last row give 0.0.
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
