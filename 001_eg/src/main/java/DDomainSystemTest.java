/*
 * Reads eight single SNMP values, one OID each, and reports six of them along with two rates
 * derived from the last two counters. getMeasure runs the command for one OID and parses the
 * inherited rhs values. computeMeasures calls it eight times, computes each rate as the change
 * since the previous run, and saves the current counters in two fields for the next run. The first
 * run has no earlier reading, so it reports -5 for both rates.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The SNMP Test for the DataDomain System
 */
class DDomainSystemTest extends EgSnmpGenericTest {

    /**
     * Hold the dataSent and dataRx readings from the last run that reached the end of
     * computeMeasures; -5 means there is none yet.
     */
    double prevDataTxRate = -5;
    double prevDataRecRate = -5;

    /**
     * The only constructor.
     * @param args the test parameters
     */
    public DDomainSystemTest(String[] args) {
        super(args);
        // Fixed number of measures expected for this test.
        setMeasureCount(8);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    /**
     * compute measure
     * <pre>
     * mib : .1.3.6.1.4.1.19746.1.5 SNMPv2-SMI::enterprises.19746.1.5 (ddrrevision)
     * ex output:
     * SNMPv2-SMI::enterprises.19746.1.5.1.1.1.2.0 = Gauge32: 41
     * SNMPv2-SMI::enterprises.19746.1.5.1.1.1.10.0 = Counter64: 1848056
     * SNMPv2-SMI::enterprises.19746.1.5.1.1.1.11.0 = Counter64: 518
     * SNMPv2-SMI::enterprises.19746.1.5.1.1.1.12.0 = Counter64: 195532764381
     * SNMPv2-SMI::enterprises.19746.1.5.1.1.1.13.0 = Counter64: 237866235594
     * SNMPv2-SMI::enterprises.19746.1.5.1.1.1.14.0 = Counter64: 0
     * SNMPv2-SMI::enterprises.19746.1.5.1.1.1.15.0 = Counter64: 12057850955652
     * SNMPv2-SMI::enterprises.19746.1.5.1.1.1.16.0 = Counter64: 12322841488732
     * </pre> 
     * @param params this information is not used
     */
    public void computeMeasures(Hashtable params) {
        try {
            double cpuUtil = getMeasure(".1.3.6.1.4.1.19746.1.5.1.1.1.2");
            double dirtyCount = getMeasure(".1.3.6.1.4.1.19746.1.5.1.1.1.10");
            double memUsgData = getMeasure(".1.3.6.1.4.1.19746.1.5.1.1.1.11");
            double dataTx = getMeasure(".1.3.6.1.4.1.19746.1.5.1.1.1.12");
            double dataRec = getMeasure(".1.3.6.1.4.1.19746.1.5.1.1.1.13");
            double repRx = getMeasure(".1.3.6.1.4.1.19746.1.5.1.1.1.14");
            double dataSent = getMeasure(".1.3.6.1.4.1.19746.1.5.1.1.1.15");
            double dataRx = getMeasure(".1.3.6.1.4.1.19746.1.5.1.1.1.16");
            // rates are the difference to the previous counter values
            double dataTxRate = -5;
            double dataRecRate = -5;
            // For example, a previous 1000 and a current 1600 give 600. A negative result, as when
            // the counter drops or the current reading is -5, is replaced by -5.
            if (prevDataTxRate >= 0) {
                dataTxRate = dataSent - prevDataTxRate;
            }
            if (prevDataRecRate >= 0) {
                dataRecRate = dataRx - prevDataRecRate;
            }
            if (dataTxRate < 0) {
                dataTxRate = -5;
            }
            if (dataRecRate < 0) {
                dataRecRate = -5;
            }
            // Eight values in this order: six raw readings, then the two rates, matching
            // setMeasureCount(8).
            ArrayList values = new ArrayList();
            values.add(new Double(cpuUtil));
            values.add(new Double(dirtyCount));
            values.add(new Double(memUsgData));
            values.add(new Double(dataTx));
            values.add(new Double(dataRec));
            values.add(new Double(repRx));
            values.add(new Double(dataTxRate));
            values.add(new Double(dataRecRate));
            System.out.println("[DDomainSystemTest]  value===>" + values);
            addNewMeasure(values);
            // Saved only after the measure is added. If an exception occurs earlier, the old
            // readings stay in place, so the next rate covers two intervals.
            prevDataTxRate = dataSent;
            prevDataRecRate = dataRx;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row is parsed in turn and only the last row's value is kept. A row that fails to parse
     * sets -5, but a later good row overwrites it. No rows, or a false command result, return -5.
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
