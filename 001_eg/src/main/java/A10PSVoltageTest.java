/*
 * Polls two per-row SNMP columns and reports one value per row: the map named psVoltageHash drives
 * the loop and its value becomes the label, while the matching entry in psVoltageDescrHash is
 * parsed as the single measure. getMeasure runs the inherited runSnmpCmdForOid for each column and
 * maps the inherited lhs entries to rhs, so the two maps join on row index.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class A10PSVoltageTest extends EgSnmpGenericTest {
    /**
     * Set false after the first empty poll is logged, so repeated failures stay silent for the
     * life of this instance.
     */
    boolean isFirst = true;

    public A10PSVoltageTest(String[] inputs) {
        super(inputs);
        setMeasureCount(1);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        isNewDynamicInfoTest = true;

    }

    public void computeMeasures(Hashtable hash) {
        try {

            Hashtable psVoltageHash = getMeasure(".1.3.6.1.4.1.22610.2.4.1.5.11.1.3");
            Hashtable psVoltageDescrHash = getMeasure(".1.3.6.1.4.1.22610.2.4.1.5.11.1.2");
            String psVoltageId;
            String psVoltage;


            // No rows in the label column means no measures at all for this poll.
            if (psVoltageHash == null || psVoltageHash.size() == 0) {
                if (isFirst) {
                    logToErrorFile("Error :", "A10PSVoltageTest error occured in getMeasure for targetHost:", targetHost);
                    isFirst = false;
                }
                return;
            } else {
                for (Enumeration keys = psVoltageHash.keys(); keys.hasMoreElements(); ) {
                    String index = (String) keys.nextElement();
                    psVoltageId = (String) psVoltageHash.get(index);
                    psVoltage = (String) psVoltageDescrHash.get(index);

                    // A missing or blank value falls back to "-5"; any other non-numeric text
                    // throws in new Double, and the outer catch stops the loop for the remaining
                    // rows.
                    if (psVoltage == null || psVoltage.trim().length() == 0) {
                        psVoltage = "-5";
                    }

                    String key = psVoltageId;
                    ArrayList measures = new ArrayList();
                    Double value = new Double(psVoltage);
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
                    // Dot-prefixed left-hand sides are dropped and a repeated lhs keeps its last
                    // rhs; a failed command returns an empty map rather than null.
                    if (!lhs[i].startsWith(".")) {
                        ht.put(lhs[i], rhs[i]);
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error :", "A10PSVoltageTest error occured in getMeasure", e.toString());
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
