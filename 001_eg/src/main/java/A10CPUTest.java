/*
 * Reads three per-row SNMP columns, held in cpuIdHash, cpuLoadHash and cpuTypeHash, and reports
 * each row's load as one measure labelled type_id. Each getMeasure call runs the inherited
 * runSnmpCmdForOid and turns the inherited lhs/rhs arrays into a map keyed by row index, so the
 * three maps are joined on that index. Rows are walked from the id map only, in the Hashtable's
 * unspecified order.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class A10CPUTest extends EgSnmpGenericTest {
    /**
     * Set false after the first empty poll is logged and never set back in this class, so an
     * instance logs that error once and later empty polls return silently.
     */
    boolean isFirst = true;

    public A10CPUTest(String[] inputs) {
        super(inputs);
        setMeasureCount(1);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        isNewDynamicInfoTest = true;

    }

    public void computeMeasures(Hashtable hash) {
        try {

            Hashtable cpuIdHash = getMeasure(".1.3.6.1.4.1.22610.2.4.1.3.2.1.1");
            Hashtable cpuLoadHash = getMeasure(".1.3.6.1.4.1.22610.2.4.1.3.2.1.2");
            Hashtable cpuTypeHash = getMeasure(".1.3.6.1.4.1.22610.2.4.1.3.2.1.4");
            String cpuId;
            String cpuLoad;
            String cpuType;


            // With no ids there is nothing to join on, so the poll adds no measures at all.
            if (cpuIdHash == null || cpuIdHash.size() == 0) {
                if (isFirst) {
                    logToErrorFile("Error :", "A10CPUTest error occured in getMeasure for targetHost:", targetHost);
                    isFirst = false;
                }
                return;
            } else {
                for (Enumeration keys = cpuIdHash.keys(); keys.hasMoreElements(); ) {
                    String index = (String) keys.nextElement();
                    cpuId = (String) cpuIdHash.get(index);
                    // A load or type column missing this row gives null here; load falls back to
                    // -5 and a null type falls back to an empty type.
                    cpuLoad = (String) cpuLoadHash.get(index);
                    cpuType = (String) cpuTypeHash.get(index);
                    if (cpuType == null) {
                        cpuType = "";
                    }

                    if (cpuLoad == null || cpuLoad.trim().length() == 0) {
                        cpuLoad = "-5";
                    }

                    // Raw type "1" becomes "Control CPU" and "0" becomes "data CPU"; any other
                    // text, including the empty fallback, is kept as read, so type "1" with id "3"
                    // is labelled "Control CPU_3".
                    if (cpuType.trim().equalsIgnoreCase("1")) {
                        cpuType = "Control CPU";
                    } else if (cpuType.trim().equalsIgnoreCase("0")) {
                        cpuType = "data CPU";
                    }

                    String key = cpuType + "_" + cpuId;
                    ArrayList measures = new ArrayList();
                    // A non-numeric load throws here, and the outer catch ends the loop, so later
                    // rows in this poll are not added.
                    Double value = new Double(cpuLoad);
                    measures.add(value);

                    addNewMeasure(key, measures);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Hashtable getMeasure(String parameter) {
        boolean success = runSnmpCmdForOid(parameter);
        Hashtable ht = new Hashtable();
        String key = "";
        String value = "";

        try {
            if (success) {
                for (int i = 0; i < lhs.length; i++) {
                    // Left-hand sides starting with a dot are dropped and a repeated lhs keeps its
                    // last rhs; a failed command yields an empty map, not null.
                    if (!lhs[i].startsWith(".")) {
                        ht.put(lhs[i], rhs[i]);
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error :", "A10CPUTest error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return ht;

    }

    private double getDoubleValue(String dblAsString) {
        double dblValue = -5;

        try {
            dblValue = Double.parseDouble(dblAsString);
        } catch (Exception e) {
            System.out.println("Exception in getDoubleValueMethod:" + e);
            e.printStackTrace();
        }

        return dblValue;
    }
}
