/*
 * Reads two numeric SNMP values, o1 and o2, and reports four measures per run: o1, o2, o2 as a
 * percentage of o1, and the rest of that percentage up to 100. computeMeasures calls getMeasure
 * once for each OID. getMeasure gives -5 when the query fails or the value does not parse, and
 * computeMeasures reports -5 for the derived values whenever o1 is not positive.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This monitor calculates various stats of a fortinet appliance
 *
 */
class FgFnDiskTest extends EgSnmpGenericTest {

    public FgFnDiskTest(String[] params) {
        super(params);
        setMeasureCount(4);
        super.snmpPortNo = getValueForParam("snmpPort");
        super.snmpVersion = getValueForParam("snmpVersion");
        super.community = getValueForParam("snmpCommunity");
        super.isNewDynamicInfoTest = true;
    }

    /**
     * Reports the disk capacity, the disk usage and the used and free percentages
     */
    public void computeMeasures(Hashtable params) {
        double o1 = getMeasure(".1.3.6.1.4.1.12356.101.4.1.7.0");
        double o2 = getMeasure(".1.3.6.1.4.1.12356.101.4.1.6.0");
        double f1, usedpc, freepc;
        f1 = 0.00;
        usedpc = freepc = f1;
        if (o1 > 0) {
            // Example: o1 = 200 and o2 = 50 give usedpc 25 and freepc 75; the o1 > 0 guard keeps
            // the division from running on zero or on the -5 failure value.
            usedpc = 100 * (o2) / o1;
            freepc = 100 - usedpc;
        } else {
            o2 = usedpc = freepc = -5;
        }
        ArrayList measureList = new ArrayList();
        measureList.add(new Double(o1));
        measureList.add(new Double(o2));
        measureList.add(new Double(usedpc));
        measureList.add(new Double(freepc));
        System.out.println("[FgFnDiskTest]measureList===>" + measureList);
        addNewMeasure(measureList);
    }

    public double getMeasure(String oid) {
        boolean b_result = runSnmpCmdForOid(oid);
        String opStatusStr = "";
        double opStatusVal = -5;
        if (b_result == true) {
            // rhs[i] pairs with lhs[i], and each entry overwrites the result, so the last entry
            // decides.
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
