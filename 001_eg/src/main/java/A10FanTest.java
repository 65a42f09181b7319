/*
 * Polls three per-row SNMP columns, read into fan id, speed and direction maps, joins them on the
 * shared row index and reports speed then direction under the fan id value as label. Each
 * getMeasure call runs the inherited runSnmpCmdForOid and maps the inherited lhs entries to rhs;
 * an empty id map ends the poll, with the error logged only once per instance through isFirst.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class A10FanTest extends EgSnmpGenericTest {
    boolean isFirst = true;

    public A10FanTest(String[] inputs) {
        super(inputs);
        // Two measures per fan, speed first and direction second, in the order they are added
        // below.
        setMeasureCount(2);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        isNewDynamicInfoTest = true;

    }

    public void computeMeasures(Hashtable hash) {
        try {

            Hashtable fanIdHash = getMeasure(".1.3.6.1.4.1.22610.2.4.1.5.9.1.2");
            Hashtable fanspeedHash = getMeasure(".1.3.6.1.4.1.22610.2.4.1.5.9.1.3");
            Hashtable fanDirectionHash = getMeasure(".1.3.6.1.4.1.22610.2.4.1.5.9.1.4");
            String fanId;
            String fanspeed;
            String fanDirection;


            if (fanIdHash == null || fanIdHash.size() == 0) {
                if (isFirst) {
                    logToErrorFile("Error :", "A10FanTest error occured in getMeasure for targetHost:", targetHost);
                    isFirst = false;
                }
                return;
            } else {
                for (Enumeration keys = fanIdHash.keys(); keys.hasMoreElements(); ) {
                    String index = (String) keys.nextElement();
                    fanId = (String) fanIdHash.get(index);
                    fanspeed = (String) fanspeedHash.get(index);
                    fanDirection = (String) fanDirectionHash.get(index);

                    // A missing or blank speed or direction falls back to "-5"; non-blank text
                    // that is not numeric makes new Double throw, and the outer catch ends the
                    // loop for the remaining fans.
                    if (fanspeed == null || fanspeed.trim().length() == 0) {
                        fanspeed = "-5";
                    }

                    if (fanDirection == null || fanDirection.trim().length() == 0) {
                        fanDirection = "-5";
                    }

                    // The label is the id column's value for this row, not the row index itself.
                    String key = fanId;
                    ArrayList measures = new ArrayList();
                    Double value = new Double(fanspeed);
                    measures.add(value);
                    value = new Double(fanDirection);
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
                    // Left-hand sides starting with a dot are skipped; a failed command returns an
                    // empty map, so the lookups above get null instead of throwing.
                    if (!lhs[i].startsWith(".")) {
                        ht.put(lhs[i], rhs[i]);
                    }
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error :", "A10FanTest error occured in getMeasure", e.toString());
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
