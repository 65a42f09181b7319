/*
 * Reads two scalar SNMP values, total and used memory, scales both by 1/1048576 (1024 x 1024), and
 * reports total, used, free and percent used as one unkeyed measure set in that order.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class A10MemoryTest extends EgSnmpGenericTest {
    boolean isFirst = true;


    public A10MemoryTest(String[] inputs) {
        super(inputs);
        setMeasureCount(4);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable hash) {
        try {
            double total = getMeasure(".1.3.6.1.4.1.22610.2.4.1.2.1");
            double usedMemory = getMeasure(".1.3.6.1.4.1.22610.2.4.1.2.2");
            double freeMemory = -5;
            double percentUsed = -5;



            if (total > 0) total = total / 1048576;
            if (usedMemory > 0) usedMemory = usedMemory / 1048576;
            // Free is the plain difference of the scaled values, while percent used needs a
            // positive total; e.g. 4294967296 and 1073741824 scale to 4096 and 1024, giving 3072
            // free and 25 percent used.
            freeMemory = total - usedMemory;
            if (total > 0) percentUsed = (usedMemory / total) * 100;


            ArrayList measures = new ArrayList();
            Double value = new Double(total);
            measures.add(value);
            value = new Double(usedMemory);
            measures.add(value);
            value = new Double(freeMemory);
            measures.add(value);
            value = new Double(percentUsed);
            measures.add(value);

            addNewMeasure(measures);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getMeasure(String parameter) {
        boolean success = runSnmpCmdForOid(parameter);
        String key = "";
        double value = -5;
        if (success) {
            // The last parsed row wins; no rows or a failed command leave -5, as does a parse
            // failure on the final row.
            for (int i = 0; i < lhs.length; i++) {
                String input = rhs[i];
                try {
                    value = Double.parseDouble(input);
                } catch (Exception e) {
                    value = -5;
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

}
