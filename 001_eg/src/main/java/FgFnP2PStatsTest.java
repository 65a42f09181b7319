/*
 * Reports the change in two counters since the previous run, with the second change divided by
 * 1024. Each run queries versionoid to choose between two OID sets and reads each counter through
 * getMeasure, which gives -5 on failure. currList holds this run's readings and prevList holds the
 * stored ones. The first run only reports -5 twice and stores the baseline.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This monitor calculates various stats of a fortinet appliance
 *
 */
public class FgFnP2PStatsTest extends EgSnmpGenericTest {

    public ArrayList currList = new ArrayList();
    public ArrayList prevList = new ArrayList();

    private static String versionoid = ".1.3.6.1.4.1.12356.1.1.0";
    boolean b_result = false;

    public FgFnP2PStatsTest(String[] params) {
        super(params);
        setMeasureCount(2);
        super.snmpPortNo = getValueForParam("snmpPort");
        super.snmpVersion = getValueForParam("snmpVersion");
        super.community = getValueForParam("snmpCommunity");
        super.isNewDynamicInfoTest = true;
    }

    /**
     * Reports the changes of the P2P session and byte counters since the previous run
     */
    public void computeMeasures(Hashtable params) {
        try {
            double protosessions = -5;
            double protobytes = -5;
            // When the probe succeeds the first OID set is read, otherwise the second; the field
            // keeps the result for the log line below.
            b_result = runSnmpCmdForOid(versionoid);
            System.err.println("[FgFnP2PStatsTest:] b_result::" + b_result);
            if (b_result == true) {
                protosessions = getMeasure(".1.3.6.1.4.1.12356.17.109.1.1.2");
                protobytes = getMeasure(".1.3.6.1.4.1.12356.17.109.2.1.3");
            } else {
                protosessions = getMeasure(".1.3.6.1.4.1.12356.101.10.109.1.1.1");
                protobytes = getMeasure(".1.3.6.1.4.1.12356.101.10.109.2.1.2");
            }
            currList = new ArrayList();
            currList.add(new Double(protosessions));
            currList.add(new Double(protobytes));

            if (currList == null || currList.size() <= 0) {
                return;
            }
            if (prevList == null || prevList.size() <= 0) {
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(-5));
                measureList.add(new Double(-5));
                System.out.println("[FgFnP2PStatsTest]  value===>" + measureList);
                addNewMeasure(measureList);
                prevList = (ArrayList) currList.clone();
                return;
            }

            double protosessions_C = -5;
            double protobytes_C = -5;

            protosessions = ((Double) currList.get(0)).doubleValue();
            protobytes = ((Double) currList.get(1)).doubleValue();

            double protosessions_P = ((Double) prevList.get(0)).doubleValue();
            double protobytes_P = ((Double) prevList.get(1)).doubleValue();

            // A difference needs both readings to be non-negative; for example, 30720 now and
            // 10240 before give 20480 / 1024 = 20.
            if (protosessions >= 0 && protosessions_P >= 0) {
                protosessions_C = protosessions - protosessions_P;
            }
            if (protobytes >= 0 && protobytes_P >= 0) {
                protobytes_C = (protobytes - protobytes_P) / 1024;
            }

            // A counter that went down ends as -5, the same value as an unavailable reading.
            if (protosessions_C < 0) {
                protosessions_C = -5;
            }
            if (protobytes_C < 0) {
                protobytes_C = -5;
            }
            ArrayList measureList = new ArrayList();
            measureList.add(new Double(protosessions_C));
            measureList.add(new Double(protobytes_C));

            System.out.println("[FgFnP2PStatsTest]  value===>" + measureList);
            addNewMeasure(measureList);
            // The baseline is replaced only when the run reaches this point; an exception is
            // printed by the catch below and leaves prevList unchanged.
            prevList = (ArrayList) currList.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getMeasure(String oid) {
        boolean b_result = runSnmpCmdForOid(oid);
        String opStatusStr = "";
        double opStatusVal = -5L;

        if (b_result == true) {
            // rhs[i] pairs with lhs[i]; the last entry's value is returned, and a non-numeric last
            // entry gives -5.
            for (int i = 0; i < lhs.length; i++) {
                opStatusStr = rhs[i];

                try {
                    opStatusVal = Double.parseDouble(opStatusStr);
                } catch (Exception exp) {
                    opStatusVal = -5;

                }
            }
        }
        return opStatusVal;
    }

}
