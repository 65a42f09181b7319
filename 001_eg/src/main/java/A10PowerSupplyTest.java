/*
 * Polls two per-row SNMP columns, read as psIndexHash and psStatusHash, joins them on row index,
 * and reports each row's status as one numeric measure labelled by that row's psIndexHash value.
 * Each getMeasure call runs the inherited runSnmpCmdForOid and converts the inherited lhs/rhs
 * arrays into a map; an empty psIndexHash ends the poll, logging the error only on the first
 * occurrence per instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class A10PowerSupplyTest extends EgSnmpGenericTest {
    boolean isFirst = true;

    public A10PowerSupplyTest(String[] inputs) {
        super(inputs);
        // A single measure per row, the parsed status.
        setMeasureCount(1);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        isNewDynamicInfoTest = true;

    }

    public void computeMeasures(Hashtable hash) {
        try {

            Hashtable psIndexHash = getMeasure(".1.3.6.1.4.1.22610.2.4.1.5.12.1.2");
            Hashtable psStatusHash = getMeasure(".1.3.6.1.4.1.22610.2.4.1.5.12.1.3");
            String psIndex;
            String psStatus;


            if (psIndexHash == null || psIndexHash.size() == 0) {
                if (isFirst) {
                    logToErrorFile("Error :", "A10PowerSupplyTest error occured in getMeasure for targetHost:", targetHost);
                    isFirst = false;
                }
                return;
            } else {
                for (Enumeration keys = psIndexHash.keys(); keys.hasMoreElements(); ) {
                    String index = (String) keys.nextElement();
                    psIndex = (String) psIndexHash.get(index);
                    psStatus = (String) psStatusHash.get(index);

                    // A status missing from its column or blank falls back to "-5", so a row whose
                    // status column has no entry for its index is still reported, as -5.
                    if (psStatus == null || psStatus.trim().length() == 0) {
                        psStatus = "-5";
                    }

                    String key = psIndex;
                    ArrayList measures = new ArrayList();
                    // Non-numeric status text throws here; the outer catch prints it and the
                    // remaining rows of this poll are not added.
                    Double value = new Double(psStatus);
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
                    // Only left-hand sides not starting with a dot are kept, and a later duplicate
                    // replaces an earlier one.
                    if (!lhs[i].startsWith(".")) {
                        ht.put(lhs[i], rhs[i]);
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error :", "A10PowerSupplyTest error occured in getMeasure", e.toString());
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
