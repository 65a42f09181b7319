/*
 * Reads eleven scalar values over SNMP on each computeMeasures call and reports them as one row of
 * eleven measures. Eight of the readings are kept in currList and copied into prevList at the end
 * of the call. Six of those are reported as differences from the previous call, divided by 1024 or
 * 1000, and five readings are reported as read. While prevList is still empty, -5 takes the place
 * of the six differences. main runs the test against a fixed host in an endless loop, one call per
 * second.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CbrScalerTest extends EgSnmpGenericTest {

    public CbrScalerTest(String param[]) {
        super(param);
        // Eleven matches the length of both lists passed to addNewMeasure below.
        setMeasureCount(11);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params) {
        try {
            // read the scalar values

            String readValue4 = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.1.0");
            // Each getMeasure call returns the last value of its walk, or an empty string when the
            // walk failed or found nothing.
            String readValue5 = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.2.0");
            String readValue6 = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.3.0");
            String readValue7 = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.10.0");
            String readValue8 = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.11.0");
            String readValue9 = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.12.0");
            String readValue10 = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.13.0");
            String readValue11 = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.15.0");
            String readValue12 = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.16.0");
            String readValue13 = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.18.0");
            String readValue14 = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.1.19.0");

            double ratePreByte = 0.0;
            double rateOffByte = 0.0;
            double ratePostByte = 0.0;
            double rateLate = 0.0;
            double rateHugeLatency = 0.0;
            double rateCoPacketOutOfSev = 0.0;

            // A new list is made on each call. Positions 0 to 5 are diffed, and positions 6 and 7
            // are only carried along.
            currList = new ArrayList();
            // new Double(String) throws NumberFormatException on an empty or non-numeric reading.
            // The catch at the end prints it, nothing is reported for the call, and prevList keeps
            // its old values.
            currList.add(new Double(readValue7));
            currList.add(new Double(readValue8));
            currList.add(new Double(readValue9));
            currList.add(new Double(readValue10));
            currList.add(new Double(readValue11));
            currList.add(new Double(readValue12));
            currList.add(new Double(readValue13));
            currList.add(new Double(readValue14));

            if ((currList != null) && (currList.size() > 0)) {

                // prevList starts empty, so the first call takes the else branch; after that each
                // call compares with the readings saved by the call before.
                if ((prevList != null) && (prevList.size() > 0)) {

                    double newPBI = ((Double) currList.get(0)).doubleValue();
                    double newPBO = ((Double) currList.get(1)).doubleValue();
                    double newOBI = ((Double) currList.get(2)).doubleValue();
                    double newOBO = ((Double) currList.get(3)).doubleValue();
                    double newLate = ((Double) currList.get(4)).doubleValue();
                    double newHL = ((Double) currList.get(5)).doubleValue();

                    double oldPBI = ((Double) prevList.get(0)).doubleValue();
                    double oldPBO = ((Double) prevList.get(1)).doubleValue();
                    double oldOBI = ((Double) prevList.get(2)).doubleValue();
                    double oldOBO = ((Double) prevList.get(3)).doubleValue();
                    double oldLate = ((Double) prevList.get(4)).doubleValue();
                    double oldHL = ((Double) prevList.get(5)).doubleValue();

                    // None of the differences is divided by elapsed time, so their size depends on
                    // how far apart the calls are.
                    double rateCheckPBI = newPBI - oldPBI;
                    double rateCheckPBO = newPBO - oldPBO;
                    double rateCheckOBI = newOBI - oldOBI;
                    double rateCheckOBO = newOBO - oldOBO;
                    double rateCheckLate = newLate - oldLate;
                    double rateCheckHL = newHL - oldHL;

                    // The first four differences are divided by 1024: old 10240 and new 30720 give
                    // 20480 / 1024 = 20.
                    rateCheckPBI = rateCheckPBI / KiloByte;
                    rateCheckPBO = rateCheckPBO / KiloByte;
                    rateCheckOBI = rateCheckOBI / KiloByte;
                    rateCheckOBO = rateCheckOBO / KiloByte;
                    // The last two are divided by 1000 instead: old 2000 and new 5000 give 3.
                    rateCheckLate = rateCheckLate / 1000;
                    rateCheckHL = rateCheckHL / 1000;

                    // The sign is checked after scaling, so a value lower than on the previous
                    // call is reported as -5.
                    if (rateCheckPBI < 0) {
                        rateCheckPBI = -5;
                    }
                    if (rateCheckPBO < 0) {
                        rateCheckPBO = -5;
                    }
                    if (rateCheckOBI < 0) {
                        rateCheckOBI = -5;
                    }
                    if (rateCheckOBO < 0) {
                        rateCheckOBO = -5;
                    }
                    if (rateCheckLate < 0) {
                        rateCheckLate = -5;
                    }
                    if (rateCheckHL < 0) {
                        rateCheckHL = -5;
                    }

                    ArrayList measureList = new ArrayList();
                    // Output order: readValue4, 5 and 6 as read, the six scaled differences, then
                    // readValue13 and 14 as read.
                    measureList.add(new Double(readValue4));
                    measureList.add(new Double(readValue5));
                    measureList.add(new Double(readValue6));
                    measureList.add(new Double(rateCheckPBI));
                    measureList.add(new Double(rateCheckPBO));
                    measureList.add(new Double(rateCheckOBI));
                    measureList.add(new Double(rateCheckOBO));
                    measureList.add(new Double(rateCheckLate));
                    measureList.add(new Double(rateCheckHL));
                    measureList.add(new Double(readValue13));
                    measureList.add(new Double(readValue14));

                    System.out.println("[CbrScalerTest]" + "  measureList"
                            + "===" + ">" + measureList);

                    // No key is given, so each call reports a single unkeyed row.
                    addNewMeasure(measureList);
                } else {
                    // The five as-read values are still reported on the first pass; only the six
                    // difference positions are -5.
                    ArrayList al = new ArrayList();
                    al.add(new Double(readValue4));
                    al.add(new Double(readValue5));
                    al.add(new Double(readValue6));
                    al.add(new Double(-5));
                    al.add(new Double(-5));
                    al.add(new Double(-5));
                    al.add(new Double(-5));
                    al.add(new Double(-5));
                    al.add(new Double(-5));
                    al.add(new Double(readValue13));
                    al.add(new Double(readValue14));

                    System.out.println("[CbrScalerTest]" + "  al" + "===" + ">"
                            + al);

                    addNewMeasure(al);

                }
                // Runs after either branch, so this call's readings become the baseline for the
                // next one. It is not reached if an exception ends the call earlier.
                prevList = (ArrayList) currList.clone();
            }
        } catch (Exception exec) {
            exec.printStackTrace();
        }
    }

    public String getMeasure(String OID) {
        boolean success = runSnmpCmdForOid(OID);
        String readValue = "";

        String retVal = "";

        if (success) {
            // Each entry whose name does not start with a dot overwrites readValue, so only the
            // last such value is returned.
            for (int i = 0; i < lhs.length; i++) {

                if (!lhs[i].startsWith(".")) {
                    String name = lhs[i];

                    readValue = rhs[i];
                }
            }
        }

        return readValue;
    }

    private double getDoubleValue(String inValue) {
        double ret = -5;
        if (inValue == null) {
            return ret;
        }
        try {
            double val = Double.parseDouble(inValue);
            return val;
        } catch (Exception exec) {
        }

        return ret;
    }

    /**
     * Readings 7 to 14 of the current call, in that order.
     */
    public ArrayList currList = new ArrayList();
    /**
     * Readings saved by the last call that got past parsing; empty until then.
     */
    public ArrayList prevList = new ArrayList();
    public double KiloByte = 1024;

    public static void main(String[] args) {

        // Fixed arguments for a standalone run. computeMeasures does not read its params argument,
        // so an empty table is passed below.
        String param[] = { "-host", "192.168.10.170", "-port", "NULL",
                "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity",
                "public" };

        CbrScalerTest obj = new CbrScalerTest(param);

        try {
            // computeMeasures catches its own exceptions, so the loop ends only when an exception
            // is thrown outside it, such as from Thread.sleep.
            while (true) {
                obj.computeMeasures(new Hashtable());
                Thread.sleep(1000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }
}
