import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The SNMP Test for the DataDomain NVRAM
 */
class DDomainNVRAMTest extends EgSnmpGenericTest {

    /**
     * The only constructor.
     * @param args the test parameters
     */
    public DDomainNVRAMTest(String[] args) {
        // Sets the SNMP port, version and community from the test parameters before any poll runs.
        super(args);
        // Fixed number of measures expected for this test.
        setMeasureCount(3);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    /**
     * compute measure
     * <pre><br/>
     * mib : .1.3.6.1.4.1.19746.1.2 (cddrNvramFamily)
     * ex output: 
     * INTEGER: 61948054496
     * INTEGER: 522433036
     * Timeticks: (31435305) 3 days, 15:19:33.05
     * </pre><br/> 
     * @param params this information is not used
     */
    public void computeMeasures(Hashtable params) {
        try {
            // Each value is -5 when the walk fails or the last returned value does not parse.
            double bytesFree = getMeasure(".1.3.6.1.4.1.19746.1.2.1.1.1.2");
            double dirtyCount = getMeasure(".1.3.6.1.4.1.19746.1.2.2.1.1.3");
            double cleanTime = getMeasure(".1.3.6.1.4.1.19746.1.2.2.1.1.2");
            // bytes to GB
            if (bytesFree > 0) {
                // 1073741824 is 1024 cubed, so for example 2147483648 bytes becomes 2.0 GB; the -5
                // sentinel is not divided.
                bytesFree = bytesFree / 1073741824;
            }

            ArrayList values = new ArrayList();
            values.add(new Double(bytesFree));
            values.add(new Double(dirtyCount));
            values.add(new Double(cleanTime));
            System.out.println("[DDomainNVRAMTest]  value===>" + values);
            // Values are added in the order free GB, dirty count, clean time, which must match the
            // measure order.
            addNewMeasure(values);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the last rhs value decides the result, because each loop pass overwrites q; no entries
     * give -5.
     */
    public double getMeasure(String lhsFilter) {
        String _rhs;
        boolean result = runSnmpCmdForOid(lhsFilter);
        String value = "";
        double q = -5;
        if (result == false) {
        } else {
            for (int j = 0; j < lhs.length; j++) {
                _rhs = rhs[j];
                try {
                    q = Double.parseDouble(_rhs);
                } catch (Exception e) {
                    q = -5;
                    e.printStackTrace();
                }
            }
        }
        return q;
    }
}
