/*
 * Reads two scalar SNMP values, total space and space in use, scales both by 1/1024, derives
 * remaining space and percent free, and reports the four as one unkeyed set in the order total,
 * remaining, in use, percent free. A value that cannot be read or derived stays at -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class A10DiskTest extends EgSnmpGenericTest {
    boolean isFirst = true;


    public A10DiskTest(String[] inputs) {
        super(inputs);
        setMeasureCount(4);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable hash) {
        try {
            double totalSpace = getMeasure(".1.3.6.1.4.1.22610.2.4.1.4.1");
            double spaceInUse = getMeasure(".1.3.6.1.4.1.22610.2.4.1.4.2");
            double spaceRemaining = -5;
            double percentFree = -5;


            if (totalSpace > 0) totalSpace = totalSpace / 1024;
            if (spaceInUse > 0) spaceInUse = spaceInUse / 1024;
            // Remaining is derived only when in-use is positive, and a negative result is reset to
            // -5; e.g. total 102400 and in-use 25600 scale to 100 and 25, giving 75 remaining and
            // 75 percent free.
            if (spaceInUse > 0) spaceRemaining = totalSpace - spaceInUse;
            if (spaceRemaining < 0) spaceRemaining = -5;
            if (totalSpace > 0) percentFree = (spaceRemaining / totalSpace) * 100;


            ArrayList measures = new ArrayList();
            Double value = new Double(totalSpace);
            measures.add(value);
            value = new Double(spaceRemaining);
            measures.add(value);
            value = new Double(spaceInUse);
            measures.add(value);
            value = new Double(percentFree);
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
            // Every returned row is parsed in turn and the last one wins, so a failed parse gives
            // -5 only on the final row; no rows or a failed command also leave -5.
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
