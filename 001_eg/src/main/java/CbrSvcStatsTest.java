/*
 * Polls a service policy table over SNMP, one column per getMeasure call, and reports ten values
 * per row, keyed by the row's policy map name. Each computeMeasures call parses every cell to a
 * double, rebuilds curhash, and compares it with prevhash, the copy saved by an earlier call.
 * Three values are reported as read. The other seven are differences from the saved values divided
 * by 1024, or -5 when negative. Once a snapshot exists, only rows present in both snapshots are
 * reported, so calls must run in sequence on one instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CbrSvcStatsTest extends EgSnmpGenericTest {

    public CbrSvcStatsTest(String param[]) {
        super(param);
        // Ten matches the length of every list given to addNewMeasure below.
        setMeasureCount(10);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    /**
     * Rows missing from prevhash are skipped after the first pass. Column values are parsed with
     * getValue, so a non-numeric or missing cell is read as -5.
     */
    public void computeMeasures(Hashtable params) {
        try {
            // read the columns of the service policy table
            Hashtable cbrServicePolicyIndex = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.1");
            Hashtable cbrServicePolicyPolicyMapName = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.2");
            Hashtable cbrServicePolicyDirection = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.3");
            Hashtable cbrServicePolicyInterface = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.4");
            Hashtable cbrServicePolicyTarget = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.5");
            Hashtable cbrServicePolicyServicePktOffered = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.6");
            Hashtable cbrServicePolicyServiceBytesOffered = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.7");
            Hashtable cbrServicePolicyServicePktTransmitted = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.8");
            Hashtable cbrServicePolicyServiceBytesTransmitted = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.9");
            Hashtable cbrServicePolicyServicePktDropped = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.10");
            Hashtable cbrServicePolicyServiceBytesDropped = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.11");
            Hashtable cbrServicePolicyLOD = getMeasure(".1.3.6.1.4.1.3845.30.4.1.1.2.2.1.12");

            String key = "";
            String policyMapName = "";
            String directionOid = "";
            String interfaceName = "";
            String targetOid = "";
            String pktOfferedOid = "";
            String bytesOfferedOid = "";
            String pktTransmittedOid = "";
            String bytesTransmittedOid = "";
            String pktDroppedOid = "";
            String bytesDroppedOid = "";
            String LODOid = "";

            // Cleared first, so rows that are gone from the device are no longer compared or
            // reported.
            curhash.clear();
            for (Enumeration e = cbrServicePolicyIndex.keys(); e
                    .hasMoreElements();) {
                key = (String) e.nextElement();
                // A missing policy map name gives null here. Hashtable.put below throws
                // NullPointerException for a null key, which ends the call in the catch at the end
                // before prevhash is updated.
                policyMapName = (String) cbrServicePolicyPolicyMapName.get(key);
                directionOid = (String) cbrServicePolicyDirection.get(key);
                // The key used in curhash is the value from the PolicyMapName column.
                interfaceName = (String) cbrServicePolicyInterface.get(key);
                targetOid = (String) cbrServicePolicyTarget.get(key);
                pktOfferedOid = (String) cbrServicePolicyServicePktOffered
                        .get(key);
                bytesOfferedOid = (String) cbrServicePolicyServiceBytesOffered
                        .get(key);
                pktTransmittedOid = (String) cbrServicePolicyServicePktTransmitted
                        .get(key);
                bytesTransmittedOid = (String) cbrServicePolicyServiceBytesTransmitted
                        .get(key);
                pktDroppedOid = (String) cbrServicePolicyServicePktDropped
                        .get(key);
                bytesDroppedOid = (String) cbrServicePolicyServiceBytesDropped
                        .get(key);
                LODOid = (String) cbrServicePolicyLOD.get(key);

                // The comparison loop reads these ten positions by index: 0 from the .3 column, 1
                // from .4, 2 from .5, then 3 to 9 from .6 to .12 in order. The .4 column also goes
                // through getValue, so a non-numeric value there is stored as -5.
                ArrayList arrayList = new ArrayList();
                arrayList.add(new Double(getValue(directionOid)));
                arrayList.add(new Double(getValue(interfaceName)));
                arrayList.add(new Double(getValue(targetOid)));
                arrayList.add(new Double(getValue(pktOfferedOid)));
                arrayList.add(new Double(getValue(bytesOfferedOid)));
                arrayList.add(new Double(getValue(pktTransmittedOid)));
                arrayList.add(new Double(getValue(bytesTransmittedOid)));
                arrayList.add(new Double(getValue(pktDroppedOid)));
                arrayList.add(new Double(getValue(bytesDroppedOid)));
                arrayList.add(new Double(getValue(LODOid)));

                // Two rows that share a policy map name collapse into one entry.
                curhash.put(policyMapName, arrayList);
            }

            // When no rows were built, prevhash keeps its previous contents.
            if ((curhash != null) && (curhash.size() > 0)) {
                for (Enumeration d = curhash.keys(); d.hasMoreElements();) {
                    key = (String) d.nextElement();

                    // prevhash starts empty, so the first call with rows reports placeholders.
                    // Once it holds rows, keys it lacks are skipped below but stay in curhash, so
                    // they can be compared on the next call.
                    if ((prevhash != null) && (prevhash.size() > 0)) {

                        ArrayList al = (ArrayList) prevhash.get(key);
                        ArrayList new_arrayList = (ArrayList) curhash.get(key);

                        if (al == null) {
                            continue;
                        }

                        double newout1 = ((Double) new_arrayList.get(0))
                                .doubleValue();
                        double newout2 = ((Double) new_arrayList.get(1))
                                .doubleValue();
                        double newout3 = ((Double) new_arrayList.get(2))
                                .doubleValue();
                        double newout4 = ((Double) new_arrayList.get(3))
                                .doubleValue();
                        double newout5 = ((Double) new_arrayList.get(4))
                                .doubleValue();
                        double newout6 = ((Double) new_arrayList.get(5))
                                .doubleValue();
                        double newout7 = ((Double) new_arrayList.get(6))
                                .doubleValue();
                        double newout8 = ((Double) new_arrayList.get(7))
                                .doubleValue();
                        double newout9 = ((Double) new_arrayList.get(8))
                                .doubleValue();
                        double newout10 = ((Double) new_arrayList.get(9))
                                .doubleValue();

                        double oldout1 = ((Double) al.get(0)).doubleValue();
                        double oldout2 = ((Double) al.get(1)).doubleValue();
                        double oldout3 = ((Double) al.get(2)).doubleValue();
                        double oldout4 = ((Double) al.get(3)).doubleValue();
                        double oldout5 = ((Double) al.get(4)).doubleValue();
                        double oldout6 = ((Double) al.get(5)).doubleValue();
                        double oldout7 = ((Double) al.get(6)).doubleValue();
                        double oldout8 = ((Double) al.get(7)).doubleValue();
                        double oldout9 = ((Double) al.get(8)).doubleValue();
                        double oldout10 = ((Double) al.get(9)).doubleValue();

                        // The direction, interface and target columns at indexes 0, 1 and 2 are
                        // reported as they were read; the counters from index 3 on are diffed.
                        double rateCheckOffered = newout4 - oldout4;
                        double rateCheckTransmitted = newout5 - oldout5;
                        double rateCheckDroppedPkt = newout6 - oldout6;
                        double rateCheckDroppedBytes = newout7 - oldout7;
                        double rateCheckOfferedKB = newout8 - oldout8;
                        double rateCheckTransmittedKB = newout9 - oldout9;
                        double rateCheckDroppedKB = newout10 - oldout10;

                        // All seven differences are divided by 1024 and none by elapsed time. For
                        // example, 2048 at index 3 on the last call and 6144 now give 4096 / 1024
                        // = 4.
                        rateCheckOffered = rateCheckOffered / KiloByte;
                        rateCheckTransmitted = rateCheckTransmitted / KiloByte;
                        rateCheckDroppedPkt = rateCheckDroppedPkt / KiloByte;
                        rateCheckDroppedBytes = rateCheckDroppedBytes
                                / KiloByte;
                        rateCheckOfferedKB = rateCheckOfferedKB / KiloByte;
                        rateCheckTransmittedKB = rateCheckTransmittedKB
                                / KiloByte;
                        rateCheckDroppedKB = rateCheckDroppedKB / KiloByte;

                        // Checked after dividing. A value lower than on the previous call, or a
                        // cell that dropped to -5 from any reading above it, gives -5. A cell that
                        // was -5 both times gives 0.
                        if (rateCheckOffered < 0) {
                            rateCheckOffered = -5;
                        }
                        if (rateCheckTransmitted < 0) {
                            rateCheckTransmitted = -5;
                        }
                        if (rateCheckDroppedPkt < 0) {
                            rateCheckDroppedPkt = -5;
                        }
                        if (rateCheckDroppedBytes < 0) {
                            rateCheckDroppedBytes = -5;
                        }
                        if (rateCheckOfferedKB < 0) {
                            rateCheckOfferedKB = -5;
                        }
                        if (rateCheckTransmittedKB < 0) {
                            rateCheckTransmittedKB = -5;
                        }
                        if (rateCheckDroppedKB < 0) {
                            rateCheckDroppedKB = -5;
                        }

                        ArrayList MeasureList = new ArrayList();
                        MeasureList.add(new Double(newout1));
                        MeasureList.add(new Double(newout2));
                        MeasureList.add(new Double(newout3));
                        MeasureList.add(new Double(rateCheckOffered));
                        MeasureList.add(new Double(rateCheckTransmitted));
                        MeasureList.add(new Double(rateCheckDroppedPkt));
                        MeasureList.add(new Double(rateCheckDroppedBytes));
                        MeasureList.add(new Double(rateCheckOfferedKB));
                        MeasureList.add(new Double(rateCheckTransmittedKB));
                        MeasureList.add(new Double(rateCheckDroppedKB));

                        // Prints one line per reported row, with the key and its ten values.
                        System.out.println("[CbrSvcStatsTest]" + "Info Name :"
                                + key + ":" + "MeasureValue : " + MeasureList);
                        // Reported under the policy map name, the same key curhash and prevhash
                        // use.
                        addNewMeasure(key, MeasureList);
                    } else {
                        // With no earlier snapshot, the reported fields are this key's current
                        // readings.
                        ArrayList al = new ArrayList();
                        // Indexes 0 to 2 reuse the Double objects stored in curhash for this key.
                        al.add(((ArrayList) curhash.get(key)).get(0));
                        al.add(((ArrayList) curhash.get(key)).get(1));
                        al.add(((ArrayList) curhash.get(key)).get(2));
                        al.add(new Double(-5));
                        al.add(new Double(-5));
                        al.add(new Double(-5));
                        al.add(new Double(-5));
                        al.add(new Double(-5));
                        al.add(new Double(-5));
                        al.add(new Double(-5));

                        System.out.println("[CbrSvcStatsTest]" + "Info Name :"
                                + key + ":" + "MeasureValue : " + al);
                        addNewMeasure(key, al);
                    }
                }
                // clone gives prevhash its own table, so clearing curhash on the next call leaves
                // it intact. Each row list is new on every call and is not changed after being
                // stored.
                prevhash = (Hashtable) curhash.clone();
            }

        } catch (Exception exec) {
            // Any exception, such as a null key or a failed cast, is printed and ends the call.
            // Rows already passed to addNewMeasure in this call are not taken back here.
            exec.printStackTrace();
        }
    }

    /**
     * Walks the given OID and returns its values keyed by row index.
     */
    public Hashtable getMeasure(String OID) {
        // A failed walk returns an empty table; if that is the index column, no rows are built on
        // this call.
        boolean success = runSnmpCmdForOid(OID);
        Hashtable values = new Hashtable();

        String retVal = "";
        String readValue = "";

        if (success) {
            for (int i = 0; i < lhs.length; i++) {

                // Names starting with a dot are left out and the rest become keys. The index
                // column's keys are the ones looked up in every other column table.
                if (!lhs[i].startsWith(".")) {
                    values.put(lhs[i], rhs[i]);
                }
            }
        }
        return values;
    }

    /**
     * Returns the parsed reading, or -5 for null or for text that Double.parseDouble rejects. For
     * example, "300" gives 300.0 and "abc" gives -5.
     */
    private double getValue(String inValue) {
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
     * Rows of the current call, keyed by policy map name; each value is a ten-entry list in the
     * order built in computeMeasures.
     */
    private Hashtable curhash = new Hashtable();
    /**
     * Copy of curhash from the last call that built any rows.
     */
    private Hashtable prevhash = new Hashtable();

    /**
     * Divisor for all seven differences.
     */
    public double KiloByte = 1024;
}
